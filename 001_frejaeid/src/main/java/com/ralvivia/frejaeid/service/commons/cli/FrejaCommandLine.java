package com.ralvivia.frejaeid.service.commons.cli;

import org.apache.commons.cli.CommandLine;

/**
 * Singleton used for holding provided command line arguments.
 *
 */
public enum FrejaCommandLine {

    /**
     * Holds null until setCmdArguments is called.
     */
    INSTANCE;

    private CommandLine cmd;

    public CommandLine getCmdArguments() {
        return cmd;
    }

    /**
     * Package-private, so only code in the cli package can set the arguments.
     */
    void setCmdArguments(CommandLine cmd) {
        this.cmd = cmd;
    }

}
