package app.flags;

public class ModeFlags {
    public boolean enabled;
}
