/*
 * load returns nothing; the implementer pushes the result back itself.
 */
package com.um.yobo.main.adapter;

/**
 * Where VideoFileAdapter's files come from: asked to load a folder, it answers later through
 * VideoFileAdapter.setData.
 */
public interface FileSource {
	void load(String path);
}
