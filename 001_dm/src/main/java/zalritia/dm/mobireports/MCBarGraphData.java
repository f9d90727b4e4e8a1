/*
 * Holds one bar of an answer-distribution graph: a category label, how many responses fell in it,
 * their percentage, and whether the category is the correct answer. Instances can be changed
 * through setters, sort by category through compareTo, and are equal only when all four fields
 * match.
 */
package zalritia.dm.mobireports;

public class MCBarGraphData implements Comparable<MCBarGraphData>{
	private String category;
	private int numResponsesInCategory;
	private double percentResponsesInCategory;
	/**
	 * Boxed, so the four-argument constructor and setCorrect accept null as well as true and
	 * false.
	 */
	private Boolean isCorrect = null;
	
	public MCBarGraphData(String category, int numResponsesInCategory, double percentResponsesInCategory,
			Boolean isCorrect) {
		this.category = category;
		this.numResponsesInCategory = numResponsesInCategory;
		this.percentResponsesInCategory = percentResponsesInCategory;
		this.isCorrect = isCorrect;
	}
	
	/**
	 * Without a correctness flag the bar is stored as not correct (false), not null.
	 */
	public MCBarGraphData(String category, int numResponsesInCategory, double percentResponsesInCategory) {
		this.category = category;
		this.numResponsesInCategory = numResponsesInCategory;
		this.percentResponsesInCategory = percentResponsesInCategory;
		this.isCorrect = false;
	}
	
	/**
	 * Ordering uses the category text alone, so bars "A", "B", "C" sort alphabetically and two
	 * bars with the same category compare as 0 even if their counts differ.
	 */
	@Override
	public int compareTo(MCBarGraphData o){
		return category.compareTo(o.category);
	} 
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public int getNumResponsesInCategory() {
		return numResponsesInCategory;
	}
	
	public void setNumResponsesInCategory(int numResponsesInCategory) {
		this.numResponsesInCategory = numResponsesInCategory;
	}
	
	public double getPercentResponsesInCategory() {
		return percentResponsesInCategory;
	}
	
	public void setPercentResponsesInCategory(double percentResponsesInCategory) {
		this.percentResponsesInCategory = percentResponsesInCategory;
	}
	
	public Boolean isCorrect() {
		return isCorrect;
	}
	
	public void setCorrect(Boolean isCorrect) {
		this.isCorrect = isCorrect;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Each field goes on its own CRLF-terminated line, which suits log output.
		builder.append("category=").append(category).append("\r\n");
		builder.append("numResponsesInCategory=").append(numResponsesInCategory).append("\r\n");
		builder.append("isCorrect=").append(isCorrect).append("\r\n");
		builder.append("percentResponsesInCategory=").append(percentResponsesInCategory).append("\r\n");
		return builder.toString();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj != null && obj instanceof MCBarGraphData && category.equals(((MCBarGraphData)obj).getCategory())
			&& numResponsesInCategory == ((MCBarGraphData)obj).getNumResponsesInCategory()
			&& percentResponsesInCategory == ((MCBarGraphData)obj).getPercentResponsesInCategory()
			&& isCorrect == ((MCBarGraphData)obj).isCorrect();
	}
	
	@Override
	public int hashCode()
	{
		int result = (category != null ? category.hashCode() : 0);
			result = 31 * result + numResponsesInCategory;
		// Both 0.0 and -0.0 fail the != 0.0 test and hash as 0, keeping hashCode in step with the
		// == comparison in equals.
		long temp = (percentResponsesInCategory != 0.0 ? Double.doubleToLongBits(percentResponsesInCategory) : 0L);
			result = 31 * result + (int)(temp ^ (temp >>> 32));
			result = 31 * result + (isCorrect ? 1 : 0);
		return result;	
	}
}
