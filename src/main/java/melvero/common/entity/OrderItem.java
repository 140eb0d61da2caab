/*
 * Holds one order line (product id, title, quantity and price) as filled by ProductOrder when it
 * parses an order's item list.
 */
package melvero.common.entity;

public class OrderItem {

	long ProductId;
	String Title;
	int Qty;
	double Price;
	
	public double getPrice() {
		return Price;
	}
	public long getProductId() {
		return ProductId;
	}
	public int getQty() {
		return Qty;
	}
	public String getTitle() {
		return Title;
	}
	public void setPrice(double price) {
		this.Price = price;
	}
	public void setProductId(long productId) {
		this.ProductId = productId;
	}
	public void setQty(int qty) {
		this.Qty = qty;
	}
	public void setTitle(String title) {
		this.Title = title;
	}
}
