/*
 * Command-line tool that loads an XML EA model and writes an extract of it to one XLSX workbook.
 * MainSupport declares and parses the input file, base name, output directory and flags into a
 * MainArgs, then calls the static execute, which wraps them in an instance. The instance builds
 * the workbook path from the directory and base name, loads the model, and then runs
 * EaModelToOffice on it. The BEST flag selects the workbook writer features. Both steps are timed
 * with one chronometer and reported only when VERBOSE is on.
 */
package cdc.asd.tools.model;

import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.io.EaModelToOffice;
import cdc.asd.model.ea.io.EaModelXmlIo;
import cdc.asd.tools.Config;
import cdc.asd.tools.model.EaModelOfficeExporter.MainArgs.Feature;
import cdc.office.ss.WorkbookWriterFeatures;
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

public final class EaModelOfficeExporter {
    /**
     * Used for verbose messages and also given to MainSupport as the CLI framework's logger.
     */
    private static final Logger LOGGER = LogManager.getLogger(EaModelOfficeExporter.class);

    private final MainArgs margs;

    public static class MainArgs {
        /**
         * FASTEST and BEST are grouped in addSpecificOptions. Only BEST is tested in execute, so
         * the fast writer features are used whether FASTEST is given or neither flag is.
         */
        public enum Feature implements OptionEnum {
            /**
             * Fastest options are chosen.
             */
            FASTEST("fastest", "Use options that are fast to generate output (default)."),

            /**
             * Best aspect options are chosen.
             */
            BEST("best", "Use options that generate best output."),

            /**
             * Write verbose log messages.
             */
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
        /**
         * Combined with basename in execute to form the path of the workbook.
         */
        public File outputDir;
        public String basename;
        public final FeatureMask<Feature> features = new FeatureMask<>();

        public MainArgs() {
            super();
        }
    }

    private EaModelOfficeExporter(MainArgs margs) {
        this.margs = margs;
    }

    private void log(String message) {
        if (margs.features.isEnabled(Feature.VERBOSE)) {
            LOGGER.info(message);
        }
    }

    private void execute() throws IOException {
        final Chronometer chrono = new Chronometer();

        // The workbook name is the base name plus a fixed suffix; for example, base name "s3000l"
        // gives "s3000l-model-extract.xlsx" inside outputDir.
        final File file = new File(margs.outputDir,
                                   margs.basename + "-model-extract.xlsx");

        log("Load model " + margs.eaModelFile);
        chrono.start();
        final EaModel model = EaModelXmlIo.load(margs.eaModelFile);
        chrono.suspend();
        log("Loaded model (" + chrono + ")");

        log("Generate extract " + file);
        chrono.start();
        // BEST selects STANDARD_BEST; any other combination of flags falls through to
        // STANDARD_FAST.
        final EaModelToOffice generator = new EaModelToOffice(model,
                                                              file,
                                                              margs.features.isEnabled(Feature.BEST)
                                                                      ? WorkbookWriterFeatures.STANDARD_BEST
                                                                      : WorkbookWriterFeatures.STANDARD_FAST);
        // Writes the workbook to the computed file; an IOException stops the run and propagates to
        // MainSupport.
        generator.generate();
        chrono.suspend();
        log("Generated extract (" + chrono + ")");

    }

    /**
     * Entry point for callers that already hold MainArgs; a fresh instance is made for each call.
     */
    public static void execute(MainArgs margs) throws IOException {
        final EaModelOfficeExporter instance = new EaModelOfficeExporter(margs);
        instance.execute();
    }

    /**
     * Parses the arguments and runs the export without exiting the JVM; main then exits with the
     * result's code.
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
        /**
         * These option names are shared by addSpecificOptions and analyze, so the option's
         * declaration and its lookup stay in step.
         */
        private static final String BASENAME = "basename";
        private static final String EA_MODEL_FILE = "ea-model-file";

        public MainSupport() {
            super(EaModelOfficeExporter.class,
                  LOGGER);
        }

        @Override
        protected String getVersion() {
            return Config.VERSION;
        }

        @Override
        protected boolean addArgsFileOption(Options options) {
            // Returning true enables the base class's args-file option.
            return true;
        }

        @Override
        protected String getHelpHeader() {
            return "Utility that converts XML EA model to an Office (XLSX) file.";
        }

        @Override
        protected String getHelpFooter() {
            return null;
        }

        @Override
        protected void addSpecificOptions(Options options) {
            // The input file, base name and output directory are all required, so parsing fails
            // before loading if any of them is missing.
            options.addOption(Option.builder()
                                    .longOpt(EA_MODEL_FILE)
                                    .desc("Mandatory name of the XML EA model to transform.")
                                    .hasArg()
                                    .required()
                                    .build());
            options.addOption(Option.builder()
                                    .longOpt(BASENAME)
                                    .desc("Mandatory base name of some generated files (see LIMITATIONS).")
                                    .hasArg()
                                    .required()
                                    .build());
            options.addOption(Option.builder()
                                    .longOpt("output-dir")
                                    .desc("Mandatory name of the output directory. If this directory does not exist, it is created.")
                                    .hasArg()
                                    .required()
                                    .build());
            addNoArgOptions(options,
                            Feature.class);
            // Puts BEST and FASTEST into one option group after both have been registered as
            // no-argument options.
            createGroup(options,
                        Feature.BEST,
                        Feature.FASTEST);
        }

        @Override
        protected MainArgs analyze(CommandLine cl) throws ParseException {
            final MainArgs margs = new MainArgs();

            margs.eaModelFile = getValueAsResolvedFile(cl,
                                                       EA_MODEL_FILE,
                                                       IS_FILE);
            // The "xxx" default is passed to the lookup even though the option is declared
            // required.
            margs.basename = getValueAsString(cl,
                                              BASENAME,
                                              "xxx");
            // The directory is checked with IS_NULL_OR_DIRECTORY, so an existing path that is not
            // a directory fails this check.
            margs.outputDir = getValueAsResolvedFile(cl,
                                                     "output-dir",
                                                     IS_NULL_OR_DIRECTORY);
            setMask(cl,
                    Feature.class,
                    margs.features::setEnabled);
            return margs;
        }

        @Override
        protected Void execute(MainArgs margs) throws IOException {
            EaModelOfficeExporter.execute(margs);
            return null;
        }
    }
}
