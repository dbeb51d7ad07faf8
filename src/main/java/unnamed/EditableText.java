package unnamed;

public interface EditableText {
    String getName();
    void setName(String name);
    int getIndex();
    int getCount();
    String getDescription();
}
