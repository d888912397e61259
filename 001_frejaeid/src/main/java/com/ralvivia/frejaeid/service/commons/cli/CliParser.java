package com.ralvivia.frejaeid.service.commons.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Command line parser that also keeps the parsed arguments in {@link FrejaCommandLine}, where every
 * verticle reads its options from.
 */
public class CliParser extends DefaultParser {

    @Override
    public CommandLine parse(Options options, String[] arguments) throws ParseException {
        CommandLine cmd = super.parse(options, arguments);
        FrejaCommandLine.INSTANCE.setCmdArguments(cmd);
        return cmd;
    }
}
