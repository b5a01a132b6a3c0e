package AI;

/**
 * Holds one attribute name and its raw text value.
 */
public class I_2 {

    private final String name;
    private final String value;

    public I_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
