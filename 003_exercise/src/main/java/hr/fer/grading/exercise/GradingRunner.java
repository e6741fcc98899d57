package hr.fer.grading.exercise;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;

import java.lang.reflect.Method;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class that configures logging and launches the grading command line runner,
 * loaded through the classloader of this class.
 */
public class GradingRunner {

    // ---------------------------------------------------------------------------------------------------------
    // Logging
    // ---------------------------------------------------------------------------------------------------------

    private Logger log = LoggerFactory.getLogger(getClass());

    // ---------------------------------------------------------------------------------------------------------
    // Main method
    // ---------------------------------------------------------------------------------------------------------

    public static void main(String[] args) {

        // A fixed locale keeps locale-sensitive formatting in the grading output the same on every
        // machine.
        Locale.setDefault(Locale.US);

        try {

            configureLogging();

            var runner =
                    new GradingRunner();

            runner.run(args);

        } catch (Throwable e) {
            // Failures go to stdout because the grade task shows captured stdout, while stderr
            // appears only at debug level. The exit code stays 0 either way.
            e.printStackTrace(System.out);
        }

        // Terminate explicitly, even if spawned threads are still running
        System.exit(0);

    }

    /**
     * Configure logback programmatically to log to stderr at DEBUG level.
     */
    private static void configureLogging() {

        // Get reference to SLF4J logger
        LoggerFactory.getLogger(GradingRunner.class);

        // Reset the default logger context
        var defaultLoggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // The reset drops any existing configuration, so the stderr appender below becomes the
        // only output.
        defaultLoggerContext.reset();

        // Create layout
        var logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(defaultLoggerContext);
        logEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");

        // Create appender
        var logConsoleErrorAppender = new ConsoleAppender<ILoggingEvent>();
        logConsoleErrorAppender.setContext(defaultLoggerContext);
        logConsoleErrorAppender.setName("STDERR");
        logConsoleErrorAppender.setEncoder(logEncoder);
        logConsoleErrorAppender.setTarget("System.err");
        // The appender must be started before it is attached, or it drops events.
        logConsoleErrorAppender.start();

        // Configure root logger
        var rootLogger = defaultLoggerContext.getLogger("ROOT");
        rootLogger.setLevel(Level.DEBUG);
        rootLogger.addAppender(logConsoleErrorAppender);
        defaultLoggerContext.start();

    }

    /**
     * Log the arguments and launch grading.
     */
    private void run(String[] args) throws Exception {

        if(log.isDebugEnabled()) {

            log.debug("Arguments: {}", args);

        }

        // Run grading with arguments
        runGrading(args);

    }

    /**
     * Launch the grading command line runner with the given arguments.
     *
     */
    private void runGrading(String[] args) throws Exception {

        // Find grading runner class dynamically
        Class<?> junitRunnerClass =
                getClass().getClassLoader().loadClass("hr.fer.junit.grading.command_line.CommandLineRunner");

        // Call its main method
        // The runner class is loaded through this class's loader, so it is resolved from the test
        // runtime classpath.
        Method method = junitRunnerClass.getMethod("main", String[].class);
        // Wrapping args in Object[] passes the array as a single parameter instead of spreading it
        // as varargs. The target argument is ignored because main is static.
        method.invoke(junitRunnerClass, new Object[]{args});

    }

}
