package zalritia.dm.connections;

/**
 * Parses the reply to a command; the result tells whether the reply was the expected one.
 */
public interface ICommandParser<R, D> {
	/**
	 * A parser may also keep values read from the reply for its own getters.
	 */
	public R parse(D data);
}
