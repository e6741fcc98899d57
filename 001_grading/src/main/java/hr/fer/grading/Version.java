/*
 * Holds fixed build metadata as constants; the private constructor prevents instantiation.
 */
package hr.fer.grading;

public final class Version {

	public static final String MAVEN_GROUP = "hr.fer.grading";
	public static final String MAVEN_NAME = "grading";
	/**
	 * The plugin appends this to build dependency coordinates for its own artifact and the
	 * junit-grading library.
	 */
	public static final String VERSION = "0.14.0";
	public static final int GIT_REVISION = 34;
	public static final String GIT_SHA = "4357d77dfc427c73c55e9077f1f153b18fe9540f";
	public static final String GIT_DATE = "2022-06-17T10:03:32Z";
	public static final String GIT_BRANCH = "master";
	public static final String BUILD_DATE = "2022-07-04T01:04:53Z";
	public static final long BUILD_UNIX_TIME = 1656896693067L;
	public static final int DIRTY = 0;

	private Version() {
	}

}
