package com.ralvivia.frejaeid.service.commons.cli.options;

import org.apache.commons.cli.Option;

/**
 * Contract for a command line option. It supplies the commons-cli Option and the long name that
 * option is built with.
 */
public interface CommandLineOptionApi {

    /**
     * Get {@link Option} which can be used to parse command line arguments
     * 
     * @return Option
     */
    public Option getOption();

    /**
     * Get {@link CommandLineOptionApi} long name.
     * 
     * @return option long name
     */
    public String getLongName();

}
