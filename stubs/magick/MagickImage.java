// Stand-in for the JMagick image library that hands the real work on to Debian's ImageMagick 6
// command-line tools (convert, identify on PATH). Frames are kept as temporary PNG files.
package magick;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MagickImage {
    private static final String[] COMPRESS = {"Undefined", "None", "BZip", "DXT1", "DXT3", "DXT5", "Fax",
        "Group4", "JPEG", "JPEG2000", "LosslessJPEG", "LZW", "RLE", "Zip"};
    private static final String[] UNITS = {"Undefined", "PixelsPerInch", "PixelsPerCentimeter"};
    private List<File> frames = new ArrayList<>();
    private String magick;
    private int depth, compression, units;
    private double xRes, yRes;

    private MagickImage() {}

    public MagickImage(ImageInfo info) throws Exception {
        frames.add(info.mono ? png(info.file, "-monochrome") : png(info.file));
    }

    public MagickImage(MagickImage[] images) {
        for (MagickImage m : images) frames.addAll(m.frames);
    }

    public void setMagick(String m) { magick = m; }
    public void setDepth(int d) { depth = d; }
    public void setCompression(int c) { compression = c; }
    public void setUnits(int u) { units = u; }
    public void setXResolution(double x) { xRes = x; }
    public void setYResolution(double y) { yRes = y; }

    public boolean equalizeImage() throws Exception {
        frames = map("-equalize");
        return true;
    }

    public boolean thresholdImage(double t) throws Exception {
        frames = map("-threshold", "" + t);
        return true;
    }

    public MagickImage rotateImage(double deg) throws Exception {
        return copy(map("-rotate", "" + deg));
    }

    public MagickImage scaleImage(int w, int h) throws Exception {
        return copy(map("-scale", w + "x" + h + "!"));
    }

    public int getWidth() throws Exception { return size(0); }
    public int getHeight() throws Exception { return size(1); }

    public boolean writeImage(ImageInfo info) throws Exception {
        write(info.file);
        return true;
    }

    public byte[] imagesToBlob(ImageInfo info) throws Exception {
        int d = info.file.lastIndexOf('.');
        File t = File.createTempFile("magick", d < 0 ? "" : info.file.substring(d));
        try {
            write(t.getPath());
            return Files.readAllBytes(t.toPath());
        } finally {
            t.delete();
        }
    }

    private int size(int i) throws Exception {
        return Integer.parseInt(run("identify", "-format", "%w %h", frames.get(0).getPath()).trim().split(" ")[i]);
    }

    private MagickImage copy(List<File> f) {
        MagickImage m = new MagickImage();
        m.frames = f;
        m.magick = magick; m.depth = depth; m.compression = compression; m.units = units;
        m.xRes = xRes; m.yRes = yRes;
        return m;
    }

    private List<File> map(String... ops) throws Exception {
        List<File> out = new ArrayList<>();
        for (File f : frames) out.add(png(f.getPath(), ops));
        return out;
    }

    private void write(String file) throws Exception {
        List<String> c = new ArrayList<>(List.of("convert"));
        for (File f : frames) c.add(f.getPath());
        if (depth > 0) c.addAll(List.of("-depth", "" + depth));
        if (compression > 0) c.addAll(List.of("-compress", COMPRESS[compression]));
        if (units > 0) c.addAll(List.of("-units", UNITS[units]));
        if (xRes > 0 || yRes > 0) c.addAll(List.of("-density", xRes + "x" + (yRes > 0 ? yRes : xRes)));
        c.add(magick == null ? file : magick + ":" + file);
        run(c.toArray(new String[0]));
    }

    private static File png(String src, String... ops) throws Exception {
        File out = File.createTempFile("magick", ".png");
        out.deleteOnExit();
        List<String> c = new ArrayList<>(List.of("convert", src));
        c.addAll(List.of(ops));
        c.add("PNG:" + out);
        run(c.toArray(new String[0]));
        return out;
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new Exception(String.join(" ", cmd) + " failed: " + out);
        return out;
    }
}
