package G;

/**
 * How a picture is linked: kept in the file, or read from the place it names.
 */
public class PictureLinkType
{
}
