package zalritia.dm;

/**
 * A client program of the device manager API.
 */
public interface IClientApplication {
}
