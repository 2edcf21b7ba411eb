package app.device;

import com.gamesec.StringDecoder;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class CpuFileFilter implements FileFilter {

    @Override
    public final boolean accept(File pathname) {
        return Pattern.matches(StringDecoder.decode(""), pathname.getName());
    }
}
