/*
 * Text value an editor reads and replaces, with editor type, maximum length and description.
 */
package unnamed;

public interface EditableText {
    String getText();
    void setText(String text);
    int getEditorType();
    int getMaxLength();
    String getDescription();
}
