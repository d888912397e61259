/*
 * Defines the command line options shared by every service as enum constants. Each constant
 * overrides getOption to build an Apache Commons CLI Option whose long name comes from the
 * constructor argument through getLongName. A fresh Option is built on each getOption call, so
 * callers can gather them into an Options set, parse arguments, and look values up by the same
 * long names. Options that take values declare String as their type, so numbers arrive as text.
 */
package com.ralvivia.frejaeid.service.commons.cli.options;

import org.apache.commons.cli.Option;

/**
 * Holds all possible API for common command line arguments which are shared for all services
 *
 */
public enum CommonServiceCommandLineOption implements CommandLineOptionApi {

    HOSTNAME("hostname") {
        @Override
        public Option getOption() {
            // Short name h with a required value, as in -h node01 or --hostname node01.
            return Option.builder("h").hasArg().longOpt(getLongName())
                         .desc("hostname used for cluster (default is localhost)")
                         .type(String.class)
                         .build();
        }
    },
    WORKER_POOL_SIZE("workerPoolSize") {
        @Override
        public Option getOption() {
            // Used as -w 30 or --workerPoolSize 30. The default named in the description is only
            // help text and is not applied by this Option.
            return Option.builder("w").hasArg().longOpt(getLongName())
                         .desc("number of vertx worker threads (default is 20)")
                         .type(String.class)
                         .build();
        }
    },
    LOG_LEVEL("logLevel") {
        @Override
        public Option getOption() {
            // optionalArg(true) lets -l appear without a value, so a reader can find the option
            // present yet get a null value.
            return Option.builder("l").hasArg().longOpt(getLongName())
                         .desc("logging level (default is INFO, supported values are TRACE, DEBUG, INFO and ERROR)")
                         .type(String.class)
                         .optionalArg(true)
                         .build();
        }
    },
    LOG_TO_CONSOLE("logToConsole") {
        @Override
        public Option getOption() {
            // A flag with no value; its presence alone turns console logging on. The at-least-one
            // rule in the description spans three options, and no single Option expresses it
            // because each is required(false).
            return Option.builder("lcon").hasArg(false).required(false).longOpt(getLongName())
                         .desc("Enables logging to a console (standard out). At least one of -lcon, -lfile or -lsys arguments needs to be provided.")
                         .build();
        }
    },
    LOG_TO_SYSLOG("logToSyslog") {
        @Override
        public Option getOption() {
            return Option.builder("lsys").hasArg(false).required(false).longOpt(getLongName())
                         .desc("Enables logging to a syslog - localhost, standard port and facility LOCAL1 are used. At least one of -lcon, -lfile or -lsys arguments needs to be provided.")
                         .build();
        }
    },
    LOG_TO_FILE("logToFile") {
        @Override
        public Option getOption() {
            // Unlike the console and syslog flags, this one must be followed by a file path, since
            // it combines hasArg(true) with optionalArg(false).
            return Option.builder("lfile").hasArg(true).optionalArg(false).required(false).longOpt(getLongName())
                         .type(String.class)
                         .desc("Enables logging to a file passed as option value. At least one of -lcon, -lfile or -lsys arguments needs to be provided.")
                         .build();
        }
    },
    LOG_SIMPLE_PATTERN("logSimplePattern") {
        @Override
        public Option getOption() {
            return Option.builder("lsimple").hasArg(false).longOpt(getLongName())
                         .desc("Default logging format is JSON format. Add this option for changing logging format.")
                         .optionalArg(true).build();
        }
    },
    LOG_SIMPLE_SHORT_PATTERN("logSimpleShortPattern") {
        @Override
        public Option getOption() {
            return Option.builder("lsimpleshort").hasArg(false).longOpt(getLongName())
                         .desc("Default logging format is JSON format. Add this option for changing logging format to simple with short labels and values.")
                         .optionalArg(true).build();
        }
    },
    NUMBER_OF_VERTICLES("numberOfVerticles") {
        @Override
        public Option getOption() {
            // The value is a count of deployments per verticle, for example -nov 4, kept as text
            // like the other numeric options.
            return Option.builder("nov").hasArg(true).required(false).longOpt(getLongName()).type(String.class)
                         .desc("Number of how many times each verticle will be deployed. By default each verticle will be deployed only once.")
                         .build();
        }
    },
    NODES_IN_CLUSTER("nodes") {
        @Override
        public Option getOption() {
            // The whole comma separated list is a single value. A space after a comma splits it
            // into separate shell arguments, and only the first part becomes the value.
            return Option.builder("n").hasArg(true).optionalArg(false).required(false).longOpt(getLongName())
                         .desc("Comma separated list of VertX nodes addresses that form a cluster. "
                               + "Node address should be either hostname, IPv4 address or IPv4 addresses range (e.g. 192.168.1.0-7).If more than one address is provided, avoid putting space after commas. "
                               + "Example of valid passing of this argument is: -n node01.example,192.168.233.0-10,192.168.3.2")
                         .type(String.class)
                         .build();
        }
    },
    NUMBER_OF_HTTP_CONNECTIONS("numberOfHttpConnections") {
        @Override
        public Option getOption() {
            return Option.builder("numhttp").hasArg(true).required(false).longOpt(getLongName())
                         .desc("Number of pool size for http connections (default - 20).")
                         .type(String.class).build();
        }
    },
    JMX_METRICS("jmxMetrics") {
        @Override
        public Option getOption() {
            // Presence-only flag like -lcon; it takes no value.
            return Option.builder("jmx").hasArg(false).required(false).longOpt(getLongName())
                         .desc("Enables Dropwizard JMX metrics with JMX domain frejaeid-jmx and registry frejaeid-registry.")
                         .type(String.class).build();
        }
    };

    /**
     * Shared by getOption and getLongName, so the long form a user types and the name used for
     * lookups are the same string.
     */
    private final String longName;

    CommonServiceCommandLineOption(String longName) {
        this.longName = longName;
    }

    @Override
    public String getLongName() {
        return longName;
    }

}
