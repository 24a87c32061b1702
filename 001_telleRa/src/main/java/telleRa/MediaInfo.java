/*
 * Plain mutable record of media metadata: a duration, a width and height, five text tags and a
 * path. Each value is reachable both as a public field and through a getter and setter pair.
 */
package telleRa;

public class MediaInfo {

	/**
	 * Numeric fields default to 0 and string fields to null until a setter or a direct assignment
	 * fills them.
	 */
	public long duration;

	public int width;

	public int height;

	public String title;

	public String author;

	public String album;

	public String genre;

	public String comment;

	public String path;

	public long getDuration() {
		return this.duration;
	}

	/**
	 * Setters store values exactly as given, with no range or null checks, so negative numbers and
	 * null strings are kept.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAlbum() {
		return this.album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getGenre() {
		return this.genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
