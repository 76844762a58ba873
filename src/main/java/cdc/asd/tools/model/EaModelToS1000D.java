/*
 * Command-line tool that loads an XML EA model, optionally cleans it, and writes S1000D data
 * module files into an output directory. MainSupport parses the input file, optional base name,
 * output directory and flags into a MainArgs, and the static execute runs them through an
 * instance. SPEC and GLOSSARY choose which writers run, and when neither is given the spec writer
 * runs alone. CLEAN replaces the loaded model with a cleaned copy before any writer sees it. Every
 * step is timed with one chronometer and logged only when VERBOSE is on.
 */
package cdc.asd.tools.model;

import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.io.EaModelXmlIo;
import cdc.asd.specgen.S1000DGlossaryXmlIo;
import cdc.asd.specgen.S1000DXmlIo;
import cdc.asd.tools.Config;
import cdc.asd.tools.model.EaModelToS1000D.MainArgs.Feature;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl.Hint;
import cdc.util.cli.AbstractMainSupport;
import cdc.util.cli.FeatureMask;
import cdc.util.cli.MainResult;
import cdc.util.cli.OptionEnum;
import cdc.util.time.Chronometer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility that converts an XML EA model to S1000D Spec (S2000M, S3000L, ...) and/or Glossary (SX001G)
 * files.
 */
public final class EaModelToS1000D {
    /**
     * Used for verbose messages and passed to MainSupport as the CLI framework's logger.
     */
    private static final Logger LOGGER = LogManager.getLogger(EaModelToS1000D.class);

    private final MainArgs margs;

    public static class MainArgs {
        /**
         * SPEC and GLOSSARY are output targets; CLEAN and VERBOSE only change how the run proceeds
         * and do not count as targets in hasTarget.
         */
        public enum Feature implements OptionEnum {
            SPEC("spec", "Generate data model spec data modules (S2000M, S3000L, ...)."),
            GLOSSARY("glossary", "Generate glossary data modules (SX001G)."),
            CLEAN("clean", "Clean model before converting it to S1000D."),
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
        public File outputDir;
        /**
         * Empty unless the optional basename option is given; it is passed unchanged to both
         * writers.
         */
        public String basename;
        public final FeatureMask<Feature> features = new FeatureMask<>();

        public MainArgs() {
            super();
        }

        /**
         * True when GLOSSARY, SPEC or both are enabled; execute uses its negation to fall back to
         * spec output when no target is named.
         */
        public boolean hasTarget() {
            return features.isEnabled(Feature.GLOSSARY)
                    || features.isEnabled(Feature.SPEC);
        }
    }

    private EaModelToS1000D(MainArgs margs) {
        this.margs = margs;
    }

    private void log(String message) {
        if (margs.features.isEnabled(Feature.VERBOSE)) {
            LOGGER.info(message);
        }
    }

    private void execute() throws IOException {
        final Chronometer chrono = new Chronometer();

        // Creates the output directory and any missing parents before loading, because the option
        // is only resolved in analyze and is not checked.
        margs.outputDir.mkdirs();

        log("Load model " + margs.eaModelFile);
        chrono.start();
        // Not final, because the clean step may replace this model with the cleaner's result.
        EaModel model = EaModelXmlIo.load(margs.eaModelFile);
        chrono.suspend();
        log("Loaded model (" + chrono + ")");

        if (margs.features.isEnabled(Feature.CLEAN)) {
            log("Clean model");
            chrono.start();
            // CLEAN applies all four hints, the same set the cleaner tool builds for --all.
            model = EaModelCleanerImpl.clean(model,
                                             Hint.REMOVE_EXTRA_SPACES,
                                             Hint.REMOVE_HTML_TAGS,
                                             Hint.REPLACE_HTML_ENTITIES,
                                             Hint.SPLIT_TAGS);
            chrono.suspend();
            log("Cleaned model (" + chrono + ")");
        }

        // Data model DMs are generated when explicitly requested or when no target is given
        if (margs.features.isEnabled(Feature.SPEC)
                || !margs.hasTarget()) {
            log("Generate S1000D Data Model DM into " + margs.outputDir);
            chrono.start();
            // Receives the output directory, the base name (empty by default) and the model, which
            // may be the cleaned one.
            S1000DXmlIo.save(margs.outputDir,
                             margs.basename,
                             model);
            chrono.suspend();
            log("Generated S1000D Data Model DM (" + chrono + ")");

        }

        // With --glossary alone, the spec block above is skipped and only this block runs. With
        // --spec --glossary, the spec files are written first and the glossary files after them,
        // into the same directory with the same base name.
        if (margs.features.isEnabled(Feature.GLOSSARY)) {
            log("Generate S1000D Glossary DM into " + margs.outputDir);
            chrono.start();
            S1000DGlossaryXmlIo.save(margs.outputDir,
                                     margs.basename,
                                     model);
            chrono.suspend();
            log("Generated S1000D Glossary DM (" + chrono + ")");
        }
    }

    /**
     * Entry point for callers that build MainArgs themselves; each call creates a new instance.
     */
    public static void execute(MainArgs margs) throws IOException {
        final EaModelToS1000D instance = new EaModelToS1000D(margs);
        instance.execute();
    }

    /**
     * Runs parsing and generation without exiting the JVM; main exits with the result's code.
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

    private static class MainSupport extends AbstractMainSupport<MainArgs, Void> {
        private static final String BASENAME = "basename";
        private static final String EA_MODEL_FILE = "ea-model-file";

        public MainSupport() {
            super(EaModelToS1000D.class,
                  LOGGER);
        }

        @Override
        protected String getVersion() {
            return Config.VERSION;
        }

        @Override
        protected boolean addArgsFileOption(Options options) {
            return true;
        }

        @Override
        protected String getHelpHeader() {
            // The second line of the help text tells users about the default to spec output that
            // execute applies when no target flag is given.
            return """
                   Utility that converts XML EA model to S1000D Spec (S2000M, S3000L, ...) and/or Glossary (SX001G) Data Modules.
                   If no generation target is defined, data model DM are generated.""";
        }

        @Override
        protected String getHelpFooter() {
            return null;
        }

        @Override
        protected void addSpecificOptions(Options options) {
            options.addOption(Option.builder()
                                    .longOpt(EA_MODEL_FILE)
                                    .desc("Mandatory name of the XML EA model to transform.")
                                    .hasArg()
                                    .required()
                                    .build());
            // Unlike the other two options, basename is not required, so analyze supplies a
            // default for it.
            options.addOption(Option.builder()
                                    .longOpt(BASENAME)
                                    .desc("Optional base name of generated files.")
                                    .hasArg()
                                    .build());
            options.addOption(Option.builder()
                                    .longOpt("output-dir")
                                    .desc("Mandatory name of the output directory. If this directory does not exist, it is created.")
                                    .hasArg()
                                    .required()
                                    .build());
            addNoArgOptions(options,
                            Feature.class);
        }

        @Override
        protected MainArgs analyze(CommandLine cl) throws ParseException {
            final MainArgs margs = new MainArgs();

            margs.eaModelFile = getValueAsResolvedFile(cl,
                                                       EA_MODEL_FILE,
                                                       IS_FILE);
            // An absent base name becomes the empty string, never null, before it reaches the
            // writers.
            margs.basename = getValueAsString(cl,
                                              BASENAME,
                                              "");
            // Resolved without a check; the directory is created later by mkdirs in execute.
            margs.outputDir = getValueAsResolvedFile(cl,
                                                     "output-dir");
            // For each Feature, its enabled state is passed to the mask's setEnabled according to
            // the flags found on the command line.
            setMask(cl,
                    Feature.class,
                    margs.features::setEnabled);
            return margs;
        }

        @Override
        protected Void execute(MainArgs margs) throws IOException {
            EaModelToS1000D.execute(margs);
            return null;
        }
    }
}
