/*
 * Builds client stubs for the Sesame SOAP service. The no-argument getSesame() turns the fixed
 * address into a URL and hands it to getSesame(URL), which binds a new SesameSoapBindingStub to
 * that URL and to this service.
 */
package esa.isoc.simbad.sesame;

/**
 * Axis service that hands out stubs for the Sesame service.
 */
public class SesameServiceLocator extends org.apache.axis.client.Service implements esa.isoc.simbad.sesame.SesameService {

    public java.lang.String getSesameAddress() {
        return "http://cdsws.u-strasbg.fr/axis/services/Sesame";
    }

    public esa.isoc.simbad.sesame.Sesame getSesame() throws javax.xml.rpc.ServiceException {
        try {
            return getSesame(new java.net.URL(getSesameAddress()));
        } catch (java.net.MalformedURLException e) {
            // A malformed address surfaces as the ServiceException that both getSesame methods
            // declare, not as a MalformedURLException.
            throw new javax.xml.rpc.ServiceException(e);
        }
    }

    public esa.isoc.simbad.sesame.Sesame getSesame(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new esa.isoc.simbad.sesame.SesameSoapBindingStub(portAddress, this);
    }
}
