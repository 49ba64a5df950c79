package unnamed;

/**
 * Runnable that empties its owner's toast map, so the next requests build new toasts.
 */
final class ToastCacheCleaner implements Runnable
{
    final ToastCache owner;

    ToastCacheCleaner(ToastCache cache)
    {
        this.owner = cache;
    }

    @Override
    public final void run()
    {
        this.owner.toastCache.clear();
    }
}
