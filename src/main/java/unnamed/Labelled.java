package unnamed;

public interface Labelled {
    String getName();
    void setName(String name);
    int getIndex();
    int getCount();
    String getDescription();
}
