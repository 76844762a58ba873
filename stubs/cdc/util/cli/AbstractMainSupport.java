/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.cli;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.help.HelpFormatter;
import org.apache.logging.log4j.Logger;

public abstract class AbstractMainSupport<A, R> {
    @FunctionalInterface
    protected interface FileCheck {
        boolean test(File file);
    }

    protected static final FileCheck IS_FILE = File::isFile;
    /** Fails only for an existing path that is not a directory. */
    protected static final FileCheck IS_NULL_OR_DIRECTORY = f -> !f.exists() || f.isDirectory();

    private final Class<?> mainClass;
    private final Logger logger;
    private MainResult result;

    protected AbstractMainSupport(Class<?> mainClass,
                                  Logger logger) {
        this.mainClass = mainClass;
        this.logger = logger;
    }

    protected abstract String getVersion();

    protected abstract String getHelpHeader();

    protected abstract String getHelpFooter();

    protected boolean addArgsFileOption(Options options) {
        return false;
    }

    protected abstract void addSpecificOptions(Options options);

    protected abstract A analyze(CommandLine cl) throws ParseException;

    protected abstract R execute(A margs) throws Exception;

    public MainResult getResult() {
        return result;
    }

    public void main(String... args) {
        result = run(args);
    }

    private MainResult run(String... args) {
        final Options options = new Options();
        options.addOption(option("help", "Prints this help and exits."));
        options.addOption(option("version", "Prints the version and exits."));
        final boolean argsFile = addArgsFileOption(options);
        if (argsFile) {
            options.addOption(Option.builder()
                                    .longOpt("args-file")
                                    .hasArg()
                                    .argName("FILE")
                                    .desc("Reads more arguments from FILE (# starts a comment line).")
                                    .get());
        }
        addSpecificOptions(options);
        final List<String> list = Arrays.asList(args);
        final A margs;
        try {
            if (list.contains("--help")) {
                HelpFormatter.builder()
                             .setShowSince(false)
                             .get()
                             .printHelp(mainClass.getSimpleName(),
                                        getHelpHeader(),
                                        options,
                                        getHelpFooter(),
                                        true);
                return MainResult.SUCCESS;
            }
            if (list.contains("--version")) {
                System.out.println(getVersion());
                return MainResult.SUCCESS;
            }
            margs = analyze(new DefaultParser().parse(options, argsFile ? expand(args) : args));
        } catch (final ParseException e) {
            logger.error("Invalid arguments: {}", e.getMessage());
            return MainResult.ARGS_ERROR;
        } catch (final IOException e) {
            logger.error("Cannot read args file: {}", e.getMessage());
            return MainResult.ARGS_ERROR;
        }
        try {
            execute(margs);
            return MainResult.SUCCESS;
        } catch (final Exception e) {
            logger.error("Execution failed", e);
            return MainResult.EXECUTION_ERROR;
        }
    }

    /** Replaces each --args-file FILE by the words of its lines, skipping blank and # lines. */
    private static String[] expand(String... args) throws IOException {
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--args-file") && i + 1 < args.length) {
                for (final String line : Files.readAllLines(Path.of(args[++i]))) {
                    if (!line.isBlank() && !line.strip().startsWith("#")) {
                        result.addAll(Arrays.asList(line.strip().split("\\s+")));
                    }
                }
            } else {
                result.add(args[i]);
            }
        }
        return result.toArray(new String[0]);
    }

    private static Option option(String name,
                                 String description) {
        return Option.builder()
                     .longOpt(name)
                     .desc(description)
                     .get();
    }

    protected static <E extends Enum<E> & OptionEnum> void addNoArgOptions(Options options,
                                                                          Class<E> enumClass) {
        for (final E e : enumClass.getEnumConstants()) {
            options.addOption(option(e.getName(), e.getDescription()));
        }
    }

    protected static void createGroup(Options options,
                                      OptionEnum... values) {
        final OptionGroup group = new OptionGroup();
        for (final OptionEnum value : values) {
            group.addOption(options.getOption(value.getName()));
        }
        options.addOptionGroup(group);
    }

    protected static <E extends Enum<E> & OptionEnum> void setMask(CommandLine cl,
                                                                  Class<E> enumClass,
                                                                  BiConsumer<E, Boolean> setter) {
        for (final E e : enumClass.getEnumConstants()) {
            setter.accept(e, cl.hasOption(e.getName()));
        }
    }

    protected static String getValueAsString(CommandLine cl,
                                             String name,
                                             String def) {
        return cl.getOptionValue(name, def);
    }

    /** @return null when absent, else the absolute file, which must pass all checks. */
    protected static File getValueAsResolvedFile(CommandLine cl,
                                                 String name,
                                                 FileCheck... checks) throws ParseException {
        if (!cl.hasOption(name)) {
            return null;
        }
        final File file = new File(cl.getOptionValue(name)).getAbsoluteFile();
        for (final FileCheck check : checks) {
            if (!check.test(file)) {
                throw new ParseException("Invalid path for option --" + name + ": " + file);
            }
        }
        return file;
    }
}
