/*
 * Implements every Sesame operation by returning null and ignoring all arguments, so no call
 * through this class resolves a name or reports availability.
 */
package esa.isoc.simbad.sesame;

public class SesameSoapBindingImpl implements Sesame {
    public java.lang.String sesame(java.lang.String name, java.lang.String resultType) throws java.rmi.RemoteException {
        return null;
    }

    public java.lang.String sesame(java.lang.String name, java.lang.String resultType, boolean all) throws java.rmi.RemoteException {
        return null;
    }

    public java.lang.String sesame(java.lang.String name, java.lang.String resultType, boolean all, java.lang.String service) throws java.rmi.RemoteException {
        return null;
    }

    /**
     * SimbadService's SOAP lookup treats a null sesameXML reply as a failure and throws
     * SimbadException, so resolution through this class cannot succeed there.
     */
    public java.lang.String sesameXML(java.lang.String name) throws java.rmi.RemoteException {
        return null;
    }

    public java.lang.String sesame(java.lang.String name) throws java.rmi.RemoteException {
        return null;
    }

    public java.lang.String getAvailability() throws java.rmi.RemoteException {
        return null;
    }

}
