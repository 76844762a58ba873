/*
 * Command-line tool that loads an XML EA model, cleans it and writes the cleaned model to another
 * XML file. MainSupport declares the options, parses the command line into a MainArgs holding the
 * input file, output file and feature mask, and then calls the static execute. That method wraps
 * the arguments in an instance, which turns the enabled features into cleaner hints and runs load,
 * clean and save in that order. Each step is timed with one chronometer that is started before the
 * step and suspended after it. main passes the MainResult code to System.exit.
 */
package cdc.asd.tools.model;

import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.io.EaModelXmlIo;
import cdc.asd.tools.Config;
import cdc.asd.tools.model.EaModelCleaner.MainArgs.Feature;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl.Hint;
import cdc.util.cli.AbstractMainSupport;
import cdc.util.cli.FeatureMask;
import cdc.util.cli.MainResult;
import cdc.util.cli.OptionEnum;
import cdc.util.time.Chronometer;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility that converts an XML EA model to a cleaned (fixed) XML EA model.
 */
public final class EaModelCleaner {
    /**
     * Used for the verbose progress messages and also handed to MainSupport, so the CLI framework
     * logs through the same logger.
     */
    private static final Logger LOGGER = LogManager.getLogger(EaModelCleaner.class);

    /**
     * Parsed arguments shared by log, getHints and execute; they are set once in the constructor
     * and only read afterwards.
     */
    private final MainArgs margs;

    public static class MainArgs {
        /**
         * Each constant becomes a no-argument option whose long name is the first string and whose
         * help text is the second. ALL turns on all four cleaning hints but not VERBOSE.
         */
        public enum Feature implements OptionEnum {
            ALL("all", "Enable all cleaing options."),
            REPLACE_HTML_ENTITIES("replace-html-entities", "Some html entities are replaced in notes."),
            REMOVE_HTML_TAGS("remove-html-tags", "All html tags are removed from notes."),
            REMOVE_EXTRA_SPACES("remove-extra-spaces", "All leading and trailing spaces are removed from notes and tag values."),
            SPLIT_TAGS("split-tags", "All ref tags that contain several refs are split into tags that contain one ref."),
            VERBOSE("verbose", "Prints messages.");

            private final String name;
            private final String description;

            private Feature(String name,
                            String description) {
                this.name = name;
                this.description = description;
            }

            @Override
            public final String getName() {
                return name;
            }

            @Override
            public final String getDescription() {
                return description;
            }
        }

        public File eaModelFile;
        public File output;
        /**
         * Filled in analyze from the flags present on the command line; a flag that is absent
         * stays disabled.
         */
        public final FeatureMask<Feature> features = new FeatureMask<>();

        public MainArgs() {
            super();
        }
    }

    private EaModelCleaner(MainArgs margs) {
        this.margs = margs;
    }

    private void log(String message) {
        if (margs.features.isEnabled(Feature.VERBOSE)) {
            LOGGER.info(message);
        }
    }

    /**
     * Each cleaning feature adds its own hint, and ALL adds all four. For example,
     * --remove-html-tags alone gives {REMOVE_HTML_TAGS}, and --all --verbose gives all four hints.
     * With no cleaning flag the set is empty and is still passed to the cleaner.
     */
    private Set<Hint> getHints() {
        final Set<Hint> hints = EnumSet.noneOf(Hint.class);
        if (margs.features.contains(Feature.REMOVE_EXTRA_SPACES)
                || margs.features.contains(Feature.ALL)) {
            hints.add(Hint.REMOVE_EXTRA_SPACES);
        }
        if (margs.features.contains(Feature.REMOVE_HTML_TAGS)
                || margs.features.contains(Feature.ALL)) {
            hints.add(Hint.REMOVE_HTML_TAGS);
        }
        if (margs.features.contains(Feature.REPLACE_HTML_ENTITIES)
                || margs.features.contains(Feature.ALL)) {
            hints.add(Hint.REPLACE_HTML_ENTITIES);
        }
        if (margs.features.contains(Feature.SPLIT_TAGS)
                || margs.features.contains(Feature.ALL)) {
            hints.add(Hint.SPLIT_TAGS);
        }
        return hints;
    }

    /**
     * Load, clean and save run strictly in sequence, each on the previous step's result. An
     * IOException from loading or saving stops the run and propagates to the caller.
     */
    private void execute() throws IOException {
        final Chronometer chrono = new Chronometer();

        log("Load model " + margs.eaModelFile);
        chrono.start();
        final EaModel model = EaModelXmlIo.load(margs.eaModelFile);
        chrono.suspend();
        log("Loaded model (" + chrono + ")");

        log("Clean model");
        chrono.start();
        final EaModel cleanedModel = EaModelCleanerImpl.clean(model, getHints());
        chrono.suspend();
        log("Cleaned model (" + chrono + ")");

        log("Save cleaned model " + margs.output);
        chrono.start();
        EaModelXmlIo.save(margs.output, cleanedModel);
        chrono.suspend();
        log("Saved cleaned model(" + chrono + ")");
    }

    /**
     * Entry point for code that builds MainArgs directly and skips command-line parsing; a new
     * instance is created for each call.
     */
    public static void execute(MainArgs margs) throws IOException {
        final EaModelCleaner instance = new EaModelCleaner(margs);
        instance.execute();
    }

    /**
     * Runs parsing and execution without ending the JVM, so callers and tests can inspect the
     * result; main uses its code.
     */
    public static MainResult exec(String... args) {
        final MainSupport support = new MainSupport();
        support.main(args);
        return support.getResult();
    }

    public static void main(String... args) {
        final int code = exec(args).getCode();
        System.exit(code);
    }

    /**
     * Adapter for the CLI framework: declares the options, builds MainArgs in analyze and
     * delegates to EaModelCleaner.execute.
     */
    private static class MainSupport extends AbstractMainSupport<MainArgs, Void> {
        private static final String EA_MODEL_FILE = "ea-model-file";

        public MainSupport() {
            super(EaModelCleaner.class,
                  LOGGER);
        }

        @Override
        protected String getVersion() {
            return Config.VERSION;
        }

        @Override
        protected boolean addArgsFileOption(Options options) {
            // Returning true enables the base class's args-file option for this tool.
            return true;
        }

        @Override
        protected String getHelpHeader() {
            return "Utility that can clean (partially fix) an XML EA model.";
        }

        @Override
        protected String getHelpFooter() {
            // Null means the help output has no footer text.
            return null;
        }

        @Override
        protected void addSpecificOptions(Options options) {
            // Both the input and the output option are required, so parsing fails before any model
            // is loaded if either one is missing.
            options.addOption(Option.builder()
                                    .longOpt(EA_MODEL_FILE)
                                    .desc("Mandatory name of the XML EA model to transform.")
                                    .hasArg()
                                    .required()
                                    .build());
            options.addOption(Option.builder()
                                    .longOpt("output")
                                    .desc("Mandatory name of the output model.")
                                    .hasArg()
                                    .required()
                                    .build());
            // Registers one no-argument option for each Feature constant, using the names declared
            // in the enum.
            addNoArgOptions(options,
                            Feature.class);
        }

        @Override
        protected MainArgs analyze(CommandLine cl) throws ParseException {
            final MainArgs margs = new MainArgs();

            // The input path is resolved and checked with IS_FILE, while the output path is
            // resolved with no check.
            margs.eaModelFile = getValueAsResolvedFile(cl,
                                                       EA_MODEL_FILE,
                                                       IS_FILE);
            margs.output = getValueAsResolvedFile(cl,
                                                  "output");
            // For each Feature, its enabled state is passed to the mask's setEnabled according to
            // the flags found on the command line.
            setMask(cl,
                    Feature.class,
                    margs.features::setEnabled);
            return margs;
        }

        @Override
        protected Void execute(MainArgs margs) throws IOException {
            EaModelCleaner.execute(margs);
            return null;
        }
    }
}
