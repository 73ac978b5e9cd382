package app.download.batch;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries (cpu0, cpu1, ...) of the CPU sysfs directory.
 */
public class CpuFileFilter implements FileFilter {
    private static final Pattern CPU = Pattern.compile("cpu[0-9]+");
    public final DownloadManager manager;

    public CpuFileFilter(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File file) {
        return CPU.matcher(file.getName()).matches();
    }
}
