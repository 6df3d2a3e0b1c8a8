/*
 * A plain mutable holder for the time, tag and content texts of one overlay row. Each field is
 * null until its setter is called.
 */
package logview;

/**
 * One log line as the overlay shows it.
 */
public class EGLog {
    private String time;
    private String tag;
    private String content;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
