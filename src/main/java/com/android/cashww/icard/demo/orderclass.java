/*
 * Shows the shared cart, held in the static lists of ItemDetails, as an order screen for one
 * merchant. A list footer shows the tax, subtotal, tip and total, and a button sends the order.
 * onCreate wires the adapter, footer views and delivery-time spinner, and onResume then recomputes
 * the totals; if the cart is empty it clears every ItemDetails list and closes. Tapping a row
 * opens ItemDetails in edit mode for that position. The send button runs SendOrderCallTask, which
 * passes the merchant id and the total and tip text to the web service helper, and a reply status
 * of "10" clears the cart the same way and finishes the screen.
 */
package com.android.cashww.icard.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.App;
import com.android.cashww.icard.webservice.Transaction;
import com.android.cashww.icard.helpers.ImageFetcher;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

public class orderclass extends Activity implements AdapterView.OnItemSelectedListener{
	ListView orderlist;
	private OrderListAdapter mOrderListAdapter;
	TextView tax,tip,total,subtotal,itemcount,titleTV;
	EditText tipedit;
    String merchantid,merchantName;
    /**
     * Public and static, so the chosen minutes outlive this screen and can be read from other
     * classes; it starts at "5", the first spinner entry.
     */
    public static String deliverytimestring="5";
    /**
     * Index-aligned with deliveryTimeMinutes: the spinner shows these labels, and onItemSelected
     * uses the same index to pick the minute value.
     */
    String [] deliveryTimeLabels={"5 Minutes","10 Minutes","15 Minutes","20 Minutes","25 Minutes","30 Minutes","35 Minutes","40 Minutes","45 Minutes","50 Minutes","55 Minutes","60 Minutes"};
    String [] deliveryTimeMinutes={"5","10","15","20","25","30","35","40","45","50","55","60"};
    
	private Button sendorder;
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.orderscreen);
	        
	        orderlist=(ListView)findViewById(R.id.orderlist);
	        
	        sendorder=(Button)findViewById(R.id.sendorder);
	      
	    
	         
	        
	        // The adapter keeps the very list objects it is given, so changes made to those
	        // ItemDetails lists elsewhere show up when onResume calls notifyDataSetChanged.
	        mOrderListAdapter = new OrderListAdapter(this,ItemDetails.orderitems,ItemDetails.pricewithcount,ItemDetails.count);
	        orderlist.setAdapter(mOrderListAdapter);
	         
	       // Missing extras leave merchantid and merchantName null, and the title then reads "null
	       // Order". The name is read under the key "mercahntname", so the sender must use that
	       // exact key.
	       try {
			Intent intent = getIntent();
			
			merchantid = intent.getStringExtra("merchantid");
			merchantName = intent.getStringExtra("mercahntname");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	    titleTV=(TextView)findViewById(R.id.mmordernaames);
	    titleTV.setText(merchantName+" "+"Order");

	        
	       
	        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View  footerView = inflater.inflate(R.layout.orderlistfooter, null,false);
	        // The footer is inflated once and added to the list, so it scrolls after the items;
	        // the views found in it below are the ones calculateOrder and SendOrderCallTask read
	        // and write.
	        orderlist.addFooterView(footerView);
	        
	        //============Order list footer=================//
	        tax=(TextView)footerView.findViewById(R.id.taxtxt);
	        tip=(TextView)footerView.findViewById(R.id.tiptxt);
	        total=(TextView)footerView.findViewById(R.id.totaltxt);
	        subtotal=(TextView)footerView.findViewById(R.id.subtotaltxt);
	        tipedit=(EditText)footerView.findViewById(R.id.tipedit);
	      
	      //============Order list footer=================//
	      
	        setUpDeliveryTimeList();
	        
	        
	        sendorder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new task is built on each click because an AsyncTask instance can run only
					// once.
					new SendOrderCallTask().execute();
				}
			});
	     
  }
	  
		/**
		 * Subtotal including tax but not the tip, kept in a field so the tip listener can add the
		 * typed tip to it.
		 */
		double subtotalValue=0;
		 /**
		  * Tax is 10% of the item subtotal, rounded to cents. For a subtotal of 12.34, tax is
		  * 1.234, shown as 1.23, and subtotal and total are both 13.57 before a tip. The tax,
		  * subtotal and total views live in the list footer, so onCreate must inflate the footer
		  * before onResume calls this.
		  */
		 private void calculateOrder(){
			
			
		
					  // tax is 10% of the item subtotal, rounded to cents
					  double rawTax=subtotalBeforeTax()* 0.1;
					  System.out.println("TAXXXXXXXXXXXXXXXXXXXXXXXXX "+ rawTax);
					  double roundedTax=Math.round(rawTax * 100.0) / 100.0;
					  tax.setText(String.valueOf(roundedTax));
					  subtotalValue=subtotalBeforeTax()+roundedTax;
					  subtotal.setText(String.valueOf(subtotalValue));
					  // The total keeps the tip still typed in the tip field.
					  try {
						  // With subtotalValue 13.57 and tip text "2", the total adds 2 to 13.57;
						  // blank or non-numeric tip text throws and falls back to the bare
						  // subtotal.
						  total.setText(String.valueOf(subtotalValue+Double.parseDouble(tipedit.getText().toString())));
					  } catch (NumberFormatException e) {
						  total.setText(String.valueOf(subtotalValue));
					  }
					  
					  System.out.println("TIPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP "+String.valueOf(subtotalValue));
				 
			
			
				  tipedit.addTextChangedListener(new TextWatcher() {
					  
					  public void afterTextChanged(Editable s) {
					    
					  }
					  
					  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					    
					  }
					  
					  public void onTextChanged(CharSequence s, int start, int before, int count) {
						// A blank or non-numeric tip makes the parse throw. The exception is
						// caught, so the tip view shows the raw text while the total counts no
						// tip.
						try {
							  tip.setText(s);  
							  total.setText(String.valueOf(subtotalValue+Double.parseDouble(s.toString())));
						} catch (NumberFormatException e) {
							total.setText(String.valueOf(subtotalValue));
							e.printStackTrace();
						}
					  }
					});			
			
		    }
		 /**
		  * Parses every pricewithcount entry as a decimal string and adds them up; an empty cart
		  * gives 0, and a non-numeric entry makes parseDouble throw out of calculateOrder.
		  */
		 private double subtotalBeforeTax(){
			    double sum=0;
			    for (int i=0;i<ItemDetails.pricewithcount.size();i++){
			    	sum=sum+Double.parseDouble(ItemDetails.pricewithcount.get(i));
			    }
				return sum;
			 }
		 private void setUpDeliveryTimeList(){
			   
			    Spinner spin = (Spinner) findViewById(R.id.spinner1);
			    // This activity is the listener, and onItemSelected maps the picked index back
			    // through deliveryTimeMinutes.
			    spin.setOnItemSelectedListener(this);
			    ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,deliveryTimeLabels);
			    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    spin.setAdapter(adapter);
			}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Toast.makeText(getApplicationContext(), deliveryTimeLabels[position], Toast.LENGTH_LONG).show();
			    	    	
			    	    	// Picking index 2, "15 Minutes", stores "15".
			    	    	deliverytimestring=deliveryTimeMinutes[position];
					
				}

			
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
		 
			
			
			  
			  
			  	@Override
				protected void onResume() {
					super.onResume();
					 System.out.println("RESUMEDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
					// Runs on every return to this screen, including after editing an item in
					// ItemDetails, so the totals and rows reflect the current lists.
					calculateOrder();
					mOrderListAdapter.notifyDataSetChanged();
					// An empty cart clears all five lists, keeping itemid and price aligned with
					// the others, and then closes the screen.
					if (ItemDetails.orderitems.size()==0){
	    				
	    			
	    				Toast.makeText(getApplicationContext(), "Sorry Your Cart Is Empty", Toast.LENGTH_LONG).show();
	    				ItemDetails.count.clear();
	    				ItemDetails.itemid.clear();
	    				ItemDetails.orderitems.clear();
	    				ItemDetails.price.clear();
	    				ItemDetails.pricewithcount.clear();
	    				finish();
	    				
	    			}
				}
			
		
		
			class OrderListAdapter extends BaseAdapter{
				private Context _ctx;
				private ImageFetcher mImageLoader;
				private LayoutInflater inflater;
				private ArrayList<String> _nameList;
				private ArrayList<String> _pricelist;
				private ArrayList<String> _countlist;
				
				
		
				
				public OrderListAdapter(Context _ctx,
						ArrayList<String> _nameList,
						ArrayList<String> _pricelist,ArrayList<String> _countlist) {
					super();
					this._nameList = _nameList;
					this._pricelist = _pricelist;
					this._countlist = _countlist;
					
					this._ctx = _ctx;
					this.inflater = (LayoutInflater)  _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
		
				@Override
				public int getCount() {
					return _nameList.size();
				}
		
				@Override
				public Object getItem(int position) {
					return _nameList.get(position);
				}
		
				@Override
				public long getItemId(int position) {
					// Every row reports id 0, so rows are told apart by position only.
					return 0;
				}
		
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					ViewHolder viewHolder;
					// A recycled row is reused through its ViewHolder tag instead of being
					// inflated and searched again.
					if(convertView==null){
					
						convertView = inflater.inflate(R.layout.listitemorder,null);
						viewHolder = new ViewHolder();
						viewHolder.itemname = (TextView) convertView
								.findViewById(R.id.itemname);
						viewHolder.itemprice= (TextView) convertView
								.findViewById(R.id.itemprice);
						viewHolder.itemcount= (TextView) convertView
								.findViewById(R.id.itemcount);
						viewHolder.listitemsclks=(LinearLayout)convertView
								.findViewById(R.id.listitemsclks);
						convertView.setTag(viewHolder);
	
						// These keyed tags hold the same views under their ids; getView itself
						// reads only the untagged ViewHolder.
						convertView.setTag(R.id.itemname,
								viewHolder.itemname);
						convertView.setTag(R.id.itemprice,
								viewHolder.itemprice);
						convertView.setTag(R.id.itemcount,
								viewHolder.itemcount);
						} else {
							viewHolder = (ViewHolder) convertView.getTag();
					
						}
					
						viewHolder.itemname.setText(_nameList.get(position));
						viewHolder.itemprice.setText(_pricelist.get(position));
						viewHolder.itemcount.setText(_countlist.get(position));
						
					System.out.println("VIEWHOLDER ITEMSSSSSS "+_nameList.get(position));
					// The listener is set on every bind, because a recycled row must open the
					// position it now shows, not the one it was inflated for.
					viewHolder.listitemsclks.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 System.out.println("LIST ITEMSSS NUMBERRRRRRRR :"+position);
							 Intent i = new Intent(getApplicationContext(),ItemDetails.class);
							 i.putExtra("name", _nameList.get(position));
							 i.putExtra("price", _pricelist.get(position));
							 // The id comes from ItemDetails.itemid rather than an adapter list,
							 // so itemid must stay index-aligned with the name, price and count
							 // lists.
							 i.putExtra("idcat", ItemDetails.itemid.get(position));
							 i.putExtra("editornot", "edit");
							 i.putExtra("itemcount", _countlist.get(position));
							 i.putExtra("position", position);
							 startActivity(i);
							
						}
					});
					 return convertView;
				}
		
				private class ViewHolder {
				
					private TextView itemname;
					private TextView itemprice;
					private TextView itemcount;
					private LinearLayout listitemsclks;
		
				}
				}
		
			
			private class SendOrderCallTask extends AsyncTask<Object, Void, String> {
				private Transaction transaction;
				/**
				 * These initializers run when the click handler creates the task on the UI thread,
				 * so the dialog and the application object exist before onPreExecute.
				 */
				private ProgressDialog dialog = new ProgressDialog(orderclass.this);
				App application = (App)getApplication();
		
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
		
					this.dialog.setMessage("Loading ...");
					this.dialog.show();
				}
		
				@Override
				protected String doInBackground(Object... arg0) {
					String result = "";
					try {
						
						// The footer's total and tip views are read from the background thread and
						// sent exactly as shown. Any exception leaves transaction null, and result
						// is always empty, so onPostExecute relies on the transaction field
						// instead.
						transaction =  application.getUtils().iOASendOrder(orderclass.this,merchantid,total.getText().toString(),tip.getText().toString());
					} catch (Exception e) {
					}
					return result;
				}
		
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
		
					if(this.dialog.isShowing()){
						this.dialog.dismiss();
					}
		
					// A null transaction makes the toast call throw; the catch then handles it, so
					// the cart is kept and the screen stays open.
					try {
						
						Toast.makeText(getApplicationContext(), transaction.getorderhaedstatus(), Toast.LENGTH_LONG).show();
							
						
								   // Only status "10", compared ignoring case, counts as success;
								   // any other value leaves the cart in place for another try.
								   if(transaction.getTransactionStatus().equalsIgnoreCase("10")){
								    	ItemDetails.count.clear();
										ItemDetails.itemid.clear();
										ItemDetails.orderitems.clear();
										ItemDetails.price.clear();
										ItemDetails.pricewithcount.clear();
										finish();
								    }
					} catch (Exception e) {
								e.printStackTrace();
					}
		
				}
			}
}
