package ixtedex;

/**
 * Provides version information for the IxteDex library, including version number, date and
 * platform. It also provides access to the license path and content.
 */
public class LSVersion {
	
	/**
	 * The native pointer to the global attributes of the library
	 */
	private static final long ATTRS_PTR = EntryPoint.globals();

	/**
     * Returns the major version number
     * 
     * @return the major version number
     */
    public static final int getMajorVersionNumber() {
    	// ATTRS_PTR is read once when the class initializes, so these methods need no IxteDex
    	// instance and do no checkEnv. If EntryPoint.globals() throws at that point, class
    	// initialization fails and every later call throws NoClassDefFoundError.
    	return EntryPoint.attrsGetInt(ATTRS_PTR, "majorVersion");
    }
    
    /**
     * Returns the minor version number
     * 
     * @return the minor version number
     */
    public static final int getMinorVersionNumber() {
        return EntryPoint.attrsGetInt(ATTRS_PTR, "minorVersion");
    }
    
    /**
     * Returns the build date
     * 
     * @return the build date
     */
    public static final int getBuildDate() {
        return EntryPoint.attrsGetInt(ATTRS_PTR, "buildDate");
    }
    
    /**
     * Returns the platform
     * 
     * @return the platform
     */
    public static final String getPlatform() {
    	return EntryPoint.attrsGetString(ATTRS_PTR, "platform");
    }
    
    /**
     * Returns the version number
     * 
     * @return the version number
     */
    public static final String getVersion() {
    	return EntryPoint.attrsGetString(ATTRS_PTR, "version");
    }
    
    /**
     * Returns the version code
     * 
     * @return the version code
     */
    public static final int getVersionCode() {
    	// The only getter here not read from the global attributes; it comes from its own native
    	// call.
    	return EntryPoint.versionCode();
    }
    
    /**
     * Returns the copyright
     * 
     * @return the copyright
     */
    public static final String getCopyright() {
    	return EntryPoint.attrsGetString(ATTRS_PTR, "copyright");
    }
    
    /**
     * Returns misc info about the currently loaded version of IxteDex library
     * 
     * @return the info
     */
    public static final String getInfo() {
    	return EntryPoint.attrsGetString(ATTRS_PTR, "info");
    }
    
    /**
     * Returns the path to the license file
     * 
     * @return the path to the license file
     */
    public static final String getLicensePath() {
    	return EntryPoint.attrsGetString(ATTRS_PTR, "licensePath");
    }
    
    /**
     * Sets the path to the license file
     * 
     * @param licensePath the path to the license file
     */
    public static final void setLicensePath(String licensePath) {
        // ATTRS_PTR is static, so every caller in the JVM shares these attributes and sees this
        // path through getLicensePath.
        EntryPoint.attrsSetString(ATTRS_PTR, "licensePath", licensePath);
    }
    
    /**
     * Returns the content of the license file
     * 
     * @return the content of the license file
     */
    public static final String getLicenseContent() {
        return EntryPoint.attrsGetString(ATTRS_PTR, "licenseContent");
    }
    
    /**
     * Sets the content of the license file
     * 
     * @param licenseContent the content of the license file
     */
    public static final void setLicenseContent(String licenseContent) {
        // Writes to the same shared attributes as setLicensePath.
        EntryPoint.attrsSetString(ATTRS_PTR, "licenseContent", licenseContent);
    }


}
