/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.player.text;

public class CloudText {
    private final String text;
    private String hover;
    private String click;
    private ClickEventType clickEventType;
    private CloudText appendedCloudText;

    public CloudText(String text) {
        this.text = text;
    }

    public String getText() { return text; }
    public String getHover() { return hover; }
    public String getClick() { return click; }
    public ClickEventType getClickEventType() { return clickEventType; }

    public CloudText addHover(String hover) {
        this.hover = hover;
        return this;
    }

    public CloudText addClickEvent(ClickEventType type, String value) {
        this.clickEventType = type;
        this.click = value;
        return this;
    }

    public void setAppendedCloudText(CloudText appendedCloudText) { this.appendedCloudText = appendedCloudText; }

    public enum ClickEventType {
        RUN_COMMAND, OPEN_URL
    }
}
