package esa.isoc.simbad.sesame;

/**
 * Remote interface to the Sesame service.
 */
public interface Sesame extends java.rmi.Remote {

    /**
     * Resolves name and returns the result in the format named by resultType.
     */
    public java.lang.String sesame(java.lang.String name,
                                   java.lang.String resultType)
        throws java.rmi.RemoteException;

    /**
     * all asks for output from every resolver rather than the first that answers.
     */
    public java.lang.String sesame(java.lang.String name,
                                   java.lang.String resultType,
                                   boolean all)
        throws java.rmi.RemoteException;

    /**
     * service restricts resolution to the named database.
     */
    public java.lang.String sesame(java.lang.String name,
                                   java.lang.String resultType,
                                   boolean all,
                                   java.lang.String service)
        throws java.rmi.RemoteException;

    /**
     *  Resolves the given name; the result is returned as XML.
     */
    public java.lang.String sesameXML(java.lang.String name)
        throws java.rmi.RemoteException;
    /**
     * Resolves name with the service's default output format.
     */
    public java.lang.String sesame(java.lang.String name)
        throws java.rmi.RemoteException;

    /**
     *  Returns the availability of the Sesame databases.
     */
    public java.lang.String getAvailability()
        throws java.rmi.RemoteException;
}
