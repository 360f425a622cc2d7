/*
 * Holds a game id, a file path and a tag as strings. The file path accessors are named getFielPath
 * and setFielPath, and they read and write the filePath field.
 */
package com.velmenia.live.data.been;

public class LoadGameBean {

	public String gameId;
	public String filePath;
	public String tag;

	public String getFielPath() {
		return filePath;
	}

	public String getGameId() {
		return gameId;
	}

	public String getTag() {
		return tag;
	}

	public void setFielPath(String grametFielPath) {
		this.filePath = grametFielPath;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
