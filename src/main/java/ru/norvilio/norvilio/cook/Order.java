package ru.norvilio.norvilio.cook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * An order with its basket lines. Only order, state and products are read or written here.
 */
public class Order {

	private String order;
	private Integer pay;
	private Integer state;
	private String dead;
	private String dend;
	private Integer klient;
	private Integer deliver;
	private String date;
	private Integer smena;
	private Integer skidka;
	private Integer inet;
	private Integer gosti;
	private Integer table ;
	private Integer deliverer;
	private Integer waiter;
	private Integer summa;
	private ArrayList<Basket> products = null;
	private ArrayList<Chut> chut = null;
	private Integer time;
    private Integer sumSkidka;
    private Integer sumService;
    private Integer sumDelivery;
    private Integer sumTimer;
	
	public String getOrder() {
		return order;
	}

	public void setOrder (String order) {
		this.order = order;
	}
	
	public Integer getState() {
		return state;
	}

	public void setState (Integer state) {
		this.state = state;
	}
	
	public ArrayList<Basket> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Basket> products) {
		this.products = products;
	}

	/**
	 * Saves only the products whose sklad equals iskl, compared as strings. The database is closed
	 * on every call, with or without products.
	 */
	public void saveToBase(Integer iskl, Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		
		Cursor c;
		
		if (products != null && products.size() > 0) {
			
		for (int i = 0 ; i < products.size(); i++) {
			
			Basket product = products.get(i);
			
			if (product.getSklad().toString().equals(iskl.toString())) {

				cv.clear();
				cv.put("pid", product.getPid());
				cv.put("pname", product.getName());
				cv.put("opt", product.getOption());
                cv.put("optid", product.getOptionId());
				cv.put("port", product.getPortion());
				cv.put("unit", product.getUnit());
				cv.put("col", product.getAmount());
				cv.put("time", product.getTimeCook());
				cv.put("ordid", product.getOrdid());
				cv.put("sklad", product.getSklad());
				cv.put("bind", product.getBindex());
				cv.put("blind", product.getBlindex());
				cv.put("status", product.getStatus());
				// An order read back by getFromBase has no waiter: its lines keep their own.
				cv.put("waiter", waiter == null ? product.getWaiter() : waiter.toString());
				// elaps is written with the cook time, the same value as "time".
				cv.put("elaps", product.getTimeCook());
	
				// Делаем запрос
				c = db.rawQuery("select * from basket where ordid = ? and bind = ?", new String[] {order, product.getBindex().toString()} );
	
				if (c.moveToFirst()) {
					int pi = c.getInt(0);
					db.update("basket", cv, "_id = " + String.valueOf(pi), null);
				} else {
					db.insert("basket", null, cv);
				}
	
				Log.e("order", "сохранить");
				
				c.close();
			}
		}
		}
		db.close();
	}
	
	/**
	 * Loads the basket lines for the order and derives state. It is 5 unless at least one line has
	 * status 2 or below (not yet handed out), which makes it 4. An order with no lines gets state 5.
	 */
	public Order getFromBase(String order, Context context) {

		this.order = order;
		
		products = Basket.getFromBaseList(order, context);

		state = 5; 
		
		for (Basket basket : products) {
			if (basket.getStatus() <= 2) state = 4;
		}
		
		return this;
	}

}
