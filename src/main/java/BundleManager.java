// The two games share one JAR and their files share names: each game's files sit in its own folder
public final class BundleManager {

	public static String rewriteResource1(String path) {
		return "/game1" + path;
	}

	public static String rewriteResource2(String path) {
		return "/game2" + path;
	}

	// game 1's JAD and manifest keys carry its own prefix
	public static String rewriteJadParam1(String key) {
		return "Game1-" + key;
	}
}
