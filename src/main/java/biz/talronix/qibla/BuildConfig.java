package biz.talronix.qibla;

public final class BuildConfig {

	public static final boolean DEBUG = false;
}
