package unnamed;

public final class SpriteFactory {
    private static final SpriteRenderer EDIT_RENDERER = new SpriteRenderer() {
    };

    /** The one renderer of editable views. */
    public static SpriteRenderer getEditRenderer() {
        return EDIT_RENDERER;
    }
}
