/*
 * Command-line tool that runs the Jetifier library over files given as input and output path
 * pairs. It loads the library's default config, collects every pair into one set and transforms
 * them all in a single processor call.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites AARs built against the old support library to AndroidX, as an Android build's Jetifier does: in out [in out ...]. */
public class Jetify {
    public static void main(String[] args) {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Set<FileMapping> files = new HashSet<>();
        // The loop only takes complete pairs, so with an odd count the last argument is skipped:
        // five arguments give two mappings.
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, false, null);
        processor.transform2(files, true, false);
    }
}
