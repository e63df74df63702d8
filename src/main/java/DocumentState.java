/*
 * A page's state record: its name and title, shared collections, position counters and a dirty
 * flag. The copy constructor shares the same collection objects rather than duplicating them, and
 * it leaves dirty false. clear drops the five collection references but keeps the names and
 * counters.
 */
import java.util.Hashtable;
import java.util.Vector;

public class DocumentState {
    String name;
    String title;
    Vector items;
    Vector lines;
    Vector forms;
    Hashtable anchors;
    Hashtable bindings;
    int level;
    int depth;
    int index;
    int position;
    int offset;
    int count;
    boolean dirty;

    DocumentState() {}

    DocumentState(DocumentState s) {
        this.name = s.name;
        this.title = s.title;
        this.items = s.items;
        this.lines = s.lines;
        this.forms = s.forms;
        this.anchors = s.anchors;
        this.bindings = s.bindings;
        this.level = s.level;
        this.depth = s.depth;
        this.index = s.index;
        this.position = s.position;
        this.offset = s.offset;
        this.count = s.count;
    }

    public String getName() {
        return name;
    }

    public boolean hasItems() {
        // This turns false after clear.
        return items != null;
    }

    void clear() {
        forms = null;
        lines = null;
        items = null;
        bindings = null;
        anchors = null;
    }
}
