package app.live;

public interface ItemHolder {

	Item getItem();

	void setItem(Item item);

}
