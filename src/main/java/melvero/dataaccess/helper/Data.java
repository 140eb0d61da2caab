/*
 * Holds one row's title and two int images, set once in the constructor and read through the
 * getters.
 */
package melvero.dataaccess.helper;

/**
 * One row of the navigation drawer: its title, its icon and the icon shown while it is selected.
 */
public class Data {

	private String title1;
	private int image1;
	private int image2;

	public Data(String title, int image, int selectedImage) {
		this.title1 = title;
		this.image1 = image;
		this.image2 = selectedImage;
	}

	public String getTitle1() {
		return title1;
	}

	public int getImage1() {
		return image1;
	}

	public int getImage2() {
		return image2;
	}
}
