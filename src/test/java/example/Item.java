/*
 * Holds a code and its display label; translate fills the label from a fixed table.
 */
package example;

import java.util.Map;

import shz.Translatable;

public class Item implements Translatable {
    private static final Map<String, String> LABELS = Map.of("M", "Male", "F", "Female");

    private String code;
    private String label;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void translate() {
        // A code missing from LABELS becomes its own label, so X gets X while M gets Male.
        label = LABELS.getOrDefault(code, code);
    }
}
