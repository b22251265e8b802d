package privavik.xls2ens;

import ensdfparser.ensdf.SDS2XDX;

/**
 * One operation on a record field (column): an operation name with a constant value(unc), or an
 * expression. The result goes to moveToColumnName, which starts as the column itself.
 */
public class ColumnOperation {
	public String columnName = "";
	public String moveToColumnName = "";
	public String operation = "";
	public SDS2XDX constant = new SDS2XDX();
	public String expression = "";
	public boolean useExpression = false;
	
	public ColumnOperation(String columnName, String operation, SDS2XDX constant){
		this.columnName = columnName;
		// Results go back to the same column unless moveToColumnName is changed after
		// construction.
		this.moveToColumnName = columnName;
		this.operation = operation;
		this.constant = constant;
	}
	
	/**
	 * values holds {value, uncertainty}; the uncertainty may be missing.
	 */
	public ColumnOperation(String columnName, String operation, String[] values){
		// A missing value or uncertainty becomes an empty string, so an empty array gives an empty
		// constant.
		this(columnName, operation, new SDS2XDX(values.length>0 ? values[0] : "", values.length>1 ? values[1] : ""));
	}
	
	public ColumnOperation(String columnName, String operation, String expression){
		this(columnName, operation, new SDS2XDX());
		this.expression = expression;
		// The constant stays empty; when the operation is applied, useExpression is checked before
		// the operation name.
		this.useExpression = true;
	}
}
