/*
 * Holds where one stored photo lives and its name and description, as plain fields set through
 * setters. getPhotoFile joins the four path parts in the order base, type, entity, file name.
 * Subclasses supply the primary key.
 */
package de.velvorio.ms.util.schnipsel.database;

import java.io.File;

/**
 * A stored photo of a document. Its file is baseDir/typeDir/entityDir/fileName; subclasses are the
 * caller's Room entities, which keep these fields as columns.
 */
public abstract class Document<PRIMARY_KEY_TYPE> {
	private String baseDir;
	private String typeDir;
	private String entityDir;
	private String fileName;
	private String name;
	private String description;

	public abstract PRIMARY_KEY_TYPE getPrimaryKey();

	/**
	 * Base "/data/files", type "docs", entity "42" and file "a.jpg" give
	 * /data/files/docs/42/a.jpg. A null baseDir yields a relative path, and a null typeDir,
	 * entityDir or fileName throws NullPointerException.
	 */
	public File getPhotoFile() {
		return new File(new File(new File(baseDir, typeDir), entityDir), fileName);
	}

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public String getTypeDir() {
		return typeDir;
	}

	public void setTypeDir(String typeDir) {
		this.typeDir = typeDir;
	}

	public String getEntityDir() {
		return entityDir;
	}

	public void setEntityDir(String entityDir) {
		this.entityDir = entityDir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
