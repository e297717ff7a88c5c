package com.jalleza.points2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//------------------------------------------------------------------------------------------------------------//
//                                                class DataView                                              //
// This is a View that is suitable for displaying data with a number of named fields.  Additionally, an       //
// optional button may appear.                                                                                //
//------------------------------------------------------------------------------------------------------------//

class DataView extends LinearLayout
{
	  /**
	   * Static, so every DataView shares these sizes; setDims() and setTextDims() must run before
	   * rows are created, since each row reads the values at creation time and is not updated
	   * afterwards.
	   */
	  static float   textSize;               // text size (pixels) of editable fields
	  static int     textHorMargin   = 0;
	  static int     textVerMargin   = 0;
	  static int     rowHorMargin    = 0;
	  static int     rowVerMargin    = 0;
	  static int     labelHorMargin  = 0;
	  static int     divHeight       = 0;    // height of dividers
	  
	  private DataTypeCache dataTypeCache = null;
	  
	  DataViewDelegate delegate = null;


	  
	  
	  
	  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  //                                      Constructor and Initializers                                      //
	  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  
	  DataView(Context context, DataTypeCache dtc)
	  {
		    super(context);
		    dataTypeCache = dtc;
		    this.setOrientation(LinearLayout.VERTICAL);
		    this.setBackgroundColor(Color.BLACK);
		    this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	  }
	  
	  
	  private void handleClick(View v)
	  {
		    // Only Button rows are wired to this handler. The id comes from dataTypeCache, so the
		    // delegate receives a data-type id and not a view index.
		    if ( (v instanceof Button) && delegate!=null && dataTypeCache!=null )
		    {
			      int id = dataTypeCache.getId(v);
			      delegate.onClick(id);
		    }
	  }
	  
	  
	  // createRow() creates a row consisting of label strings and a value view.
	  //
	  View createRow(Context context, String label, String label2, DataType.eViewType vType, boolean label1Above)
	  {
		    TextView valueView = null;
		    
		    if ( context != null )
		    {
			    // These two calls discard their results and have no effect on the layout built
			    // below.
			    context.getResources();
			    AndroidUtils.getInstance().UIisLTR();
			    
			    // Put a row layout into the view
			    LinearLayout      tableLayout   = new LinearLayout(context);
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			    // With label1Above the label and value stack vertically. Otherwise they share one
			    // horizontal row, and the weighted value fills the remaining width.
			    tableLayout.setOrientation(label1Above?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);
			    params.setMargins(rowHorMargin, rowVerMargin, rowHorMargin, 0);
			    tableLayout.setLayoutParams(params);
			    this.addView(tableLayout);
			    
			    
			    // Add the label if any
			    TextView  text1View = null;
			    // A BUTTON row gets no separate label, because its label becomes the button text.
			    if ( vType!=DataType.eViewType.BUTTON && label!=null && !label.isEmpty() )
			    {
				      text1View = new TextView(context);
				      params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				      params.setMargins(labelHorMargin, 0, 0, 0);
				      text1View.setText(label);
				      text1View.setTypeface(null, Typeface.BOLD);
				      text1View.setTextColor(Color.GREEN);
				      text1View.setLayoutParams(params);
				      tableLayout.addView(text1View);
			    }
			    
			    // Add the value if any
			    if ( vType == DataType.eViewType.LABEL )
			    {
				      TextView text2View = new TextView(context);
				      // The value gets weight 1 and fills the rest of the row only when a label
				      // sits beside it. When stacked, or when there is no label, it wraps its
				      // content.
				      params = label1Above||text1View==null?new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT):new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
				      params.setMargins(labelHorMargin, 0, labelHorMargin, 0);
				      params.gravity = Gravity.END;
				      text2View.setLayoutParams(params);
				      if ( !label1Above )
				      {
					        text2View.setGravity(Gravity.END);
				      }
				      valueView = text2View;
				      valueView.setTextColor(Color.GREEN);
				      tableLayout.addView(valueView);
			    }
			    else if ( vType == DataType.eViewType.EDIT_TEXT )
			    {
				      EditText textBox = new EditText(context);
				      textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
				      valueView = textBox;
				      params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
				      params.setMargins(textHorMargin,0,0,textVerMargin);
				      tableLayout.addView(valueView,params);
	
				      // Create the label2, if any
				      if ( label2 != null )
				      {
					        TextView text2View = new TextView(context);
					        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					        params2.setMargins(0, 0, labelHorMargin, 0);
					        text2View.setText(label2);
					        text2View.setTypeface(null, Typeface.BOLD);
					        text2View.setTextColor(Color.GREEN);
					        text2View.setLayoutParams(params2);
					        tableLayout.addView(text2View);
				      }
			    }
			    else if ( vType == DataType.eViewType.BUTTON )
			    {
				      Button button = new Button(context);
				      button.setTextColor(Color.BLACK);
				      button.setBackgroundColor(Color.GREEN);
				      button.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
				      button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				      if ( label!=null && !label.isEmpty() )
				      {
					        button.setText(label);
				      }
				      button.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {DataView.this.handleClick(v);} });
				      valueView = button;
				      tableLayout.addView(valueView);
			    }
		    }
		    
		    // Returns null when context is null or vType matches none of the branches, and the
		    // caller stores that null in the cache as the row's view.
		    return valueView;  // Typically cast to a TextView
	  }
	  
	  
	  // createDivider() creates a horizontal divider (a line).
	  //
	  void createDivider(Context context)
	  {
		    if ( context != null )
		    {
			      context.getResources();
			      ImageView imageView = new ImageView(context);
			      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, divHeight);
			      params.setMargins(rowHorMargin, rowVerMargin, rowHorMargin, rowVerMargin);
			      imageView.setLayoutParams(params);
			      imageView.setBackgroundColor(Color.GREEN);
			      this.addView(imageView);
		    }
	  }
	  
	  
	  
	  
	  // create rows() creates all the rows in the datatype list.
	  // Each created row view is associated with its data type via the mapping in dataTypeCache.
	  // Automatically creates dividers between rows where the dataTypeCache divider flag is set for a data
	  // type.
	  void createRows(Context context, boolean label1Above)
	  {
		    if ( dataTypeCache != null )
		    {
			      int numDataTypes = dataTypeCache.getNumDataTypes();
			      for ( int i=0; i<numDataTypes; ++i )
			      {
				        View view = createRow( context, dataTypeCache.getDataTypeLabelByIndex(i), dataTypeCache.getDataTypeLabel2ByIndex(i), dataTypeCache.getViewTypeByIndex(i), label1Above );
				        dataTypeCache.setViewByIndex(i,view);
				        if ( dataTypeCache.getDividerByIndex(i) )
				        {
					          createDivider(context);
				        }
			      }
		    }
	  }
	  
	  
	  // Convenience method.
	  void createRows(Context context) { createRows(context,false); }
	  
	  
	  
	  
	  // getRowValue() returns the text attribute of the row (as a String).  null is returned if anything has
	  // gone wrong.
	  // dataId is the row's data id in the mapping class.
	  String getRowValue(int dataId)
	  {
		    if ( dataTypeCache != null )
		    {
			      View view = dataTypeCache.getView(dataId);
			      if (view != null && view instanceof TextView)
			      {
				        TextView r = (TextView) view;
				        return r.getText().toString();
			      }
		    }
		    
		    return null;
	  }
	  
	  
	  // getRowView() returns the View associated with the row in the mapping class.
	  // dataId is the row's data id in the mapping class.
	  View getRowView(int dataId)
	  {
		    // Unlike the getters and setters around it, this does not check dataTypeCache for
		    // null.
		    return dataTypeCache.getView(dataId);
	  }
	  
	  
	  // setRowValue() sets the value of the row (via the associated TextView).
	  // dataId is the row's data id in the mapping class.
	  void setRowValue(int dataId, String v)
	  {
		    if ( dataTypeCache != null )
		    {
			      View view = dataTypeCache.getView(dataId);
			      if (view != null && view instanceof TextView)
			      {
				        TextView t = (TextView) view;
				        // Null or empty input shows the data type's null value rather than blank
				        // text.
				        if ( v==null || v.isEmpty() )
				        {
					          t.setText(dataTypeCache.getDataTypeNullValue(dataId));
				        }
				        else
				        {
					          t.setText(v);
				        }
			      }
		    }
	  }
	  
	  
	  // setRowLabel2() sets the value of label2 of the row. 
	  // dataId is the row's data id in the mapping class.
	  void setRowLabel2(int dataId, String v)
	  {
		    if ( dataTypeCache != null )
		    {
			      dataTypeCache.setDataTypeLabel2(dataId, v);
			      // The label2 TextView on screen is the one createRow added after the value view.
			      View view = dataTypeCache.getView(dataId);
			      if (view != null && view.getParent() instanceof LinearLayout)
			      {
				        LinearLayout row = (LinearLayout) view.getParent();
				        View label2View = row.getChildAt(row.indexOfChild(view) + 1);
				        if (label2View instanceof TextView)
				        {
					          ((TextView) label2View).setText(v);
				        }
			      }
		    }
	  }
	  
	  
	  // setLabel1FixedWidth() forces the specified row's label1's width to a fixed size.
	  // dataId   is the row's data id in the mapping class.
	  void setLabel1FixedWidth(int dataId, int width)  // width in pixels
	  {
		    // dataTypeCache is used here without a null check.
		    View view = dataTypeCache.getView(dataId);
		    if ( view instanceof TextView || view instanceof EditText )
		    {
			      View parent = (View) view.getParent();
			      // Child 0 of the row is label1 only when a label was created for the row.
			      // Without one, child 0 is the value view itself, which is left as it is.
			      if (parent instanceof LinearLayout && ((LinearLayout)parent).getChildAt(0) != view)
			      {
				        TextView label1View = (TextView) ((LinearLayout)parent).getChildAt(0);
				        label1View.setWidth(width);
				        label1View.setGravity(Gravity.END);	
			      }
		    }
	  }
	  
	  
	  // setLabel2AlignedLeft() forces the specified row's label2 alignment to the left.
	  // dataId   is the row's data id in the mapping class.
	  void setLabel2AlignedLeft(int dataId)
	  {
		    // The cached view for a row is its value view, so this changes the value's gravity.
		    View view = dataTypeCache.getView(dataId);
		    if ( view instanceof TextView )
		    {
			      TextView label2View = (TextView)view;
			      label2View.setGravity(Gravity.LEFT);
		    }
	  }
	  
	  
	  // Sets the input type flags of an EditText.
	  void setEditTextInputType(int dataId, int flags)
	  {
		    View view = dataTypeCache.getView(dataId);
		    if ( view instanceof EditText )
		    {
			      EditText et = (EditText)view;
			      et.setInputType(flags);
			      // Any number class flag switches the raw input type to phone, which keeps the
			      // requested flags' filtering while offering a phone keypad.
			      if ( (flags & InputType.TYPE_CLASS_NUMBER) > 0 )
			      {
				        et.setRawInputType(InputType.TYPE_CLASS_PHONE);
			      }
		    }
	  }
	  
	  
	  // setDims() sets the margin and divider dimensions in pixels.  It is recommended that this be applied
	  // just once to initialize all instances of the view.
	  static void setDims(int rowHMargin, int rowVMargin, int labelHMargin, int divH)
	  {
		    rowHorMargin   = rowHMargin;
		    rowVerMargin   = rowVMargin;
		    labelHorMargin = labelHMargin;
		    divHeight      = divH;
	  }
	  
	  
	  // setTextDims() sets the text size and margin dimensions in pixels for editable fields.
	  // Applying this multiple times allows for them to vary between instances of DataView.
	  static void setTextDims(float size, int horMargin, int verMargin)
	  {
		    textSize = size;
		    textHorMargin = horMargin;
		    textVerMargin = verMargin;
	  }
}
