package esa.isoc.simbad.sesame;

/**
 * JAX-RPC service that hands out Sesame stubs, either for the default endpoint or for a given URL.
 */
public interface SesameService extends javax.xml.rpc.Service {

    /**
     * Returns the address of the Sesame service endpoint.
     */
    public java.lang.String getSesameAddress();

    public esa.isoc.simbad.sesame.Sesame getSesame() throws javax.xml.rpc.ServiceException;

    public esa.isoc.simbad.sesame.Sesame getSesame(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
