// Stand-in for the JMagick image library: it only records what to read or write; MagickImage hands the
// real work on to Debian's ImageMagick 6 command-line tools (convert, identify on PATH).
package magick;

public class ImageInfo {
    String file;
    boolean mono;

    public ImageInfo(String fileName) { file = fileName; }

    public void setFileName(String fileName) { file = fileName; }

    public void setMonochrome(int monochrome) { mono = monochrome != 0; }
}
