package android.app.wallpaper;

/** Empty stand-in: Robolectric's WallpaperManager shadow names this class, which android-all 15 lacks. */
public final class WallpaperDescription {
}
