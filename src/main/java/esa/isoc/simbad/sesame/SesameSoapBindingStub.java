/*
 * Client side of the Sesame SOAP service. Each public method puts its parameter names, XSD types
 * and values into three parallel arrays and passes them to invoke. invoke builds an Axis Call for
 * that operation in namespace urn:Sesame, aimed at the endpoint given to the constructor, and
 * returns the reply as a String. The sesame overloads differ only in which of name, resultType,
 * all and service they send.
 */
package esa.isoc.simbad.sesame;

/**
 * Axis client stub: each method makes one RPC call of the Sesame operation of the same name.
 */
public class SesameSoapBindingStub extends org.apache.axis.client.Stub implements esa.isoc.simbad.sesame.Sesame {

    /**
     * The xsd:string type serves both for parameters and for the return type that invoke sets on
     * every call.
     */
    private static final javax.xml.namespace.QName STRING = org.apache.axis.Constants.XSD_STRING;

    private static final javax.xml.namespace.QName BOOLEAN = org.apache.axis.Constants.XSD_BOOLEAN;

    /**
     * Stores the endpoint and service in fields inherited from the Axis Stub, where invoke reads
     * them. Nothing here sets cachedTimeout, so invoke applies a timeout only if one is set on the
     * Stub later.
     */
    public SesameSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    public java.lang.String sesame(java.lang.String name, java.lang.String resultType) throws java.rmi.RemoteException {
        return invoke("sesame", new java.lang.String[] {"name", "resultType"},
                new javax.xml.namespace.QName[] {STRING, STRING}, new java.lang.Object[] {name, resultType});
    }

    /**
     * all is boxed with Boolean.valueOf because invoke passes its arguments as an Object array.
     */
    public java.lang.String sesame(java.lang.String name, java.lang.String resultType, boolean all) throws java.rmi.RemoteException {
        return invoke("sesame", new java.lang.String[] {"name", "resultType", "all"},
                new javax.xml.namespace.QName[] {STRING, STRING, BOOLEAN},
                new java.lang.Object[] {name, resultType, java.lang.Boolean.valueOf(all)});
    }

    public java.lang.String sesame(java.lang.String name, java.lang.String resultType, boolean all, java.lang.String service) throws java.rmi.RemoteException {
        return invoke("sesame", new java.lang.String[] {"name", "resultType", "all", "service"},
                new javax.xml.namespace.QName[] {STRING, STRING, BOOLEAN, STRING},
                new java.lang.Object[] {name, resultType, java.lang.Boolean.valueOf(all), service});
    }

    public java.lang.String sesameXML(java.lang.String name) throws java.rmi.RemoteException {
        return invoke("sesameXML", new java.lang.String[] {"name"},
                new javax.xml.namespace.QName[] {STRING}, new java.lang.Object[] {name});
    }

    public java.lang.String sesame(java.lang.String name) throws java.rmi.RemoteException {
        return invoke("sesame", new java.lang.String[] {"name"},
                new javax.xml.namespace.QName[] {STRING}, new java.lang.Object[] {name});
    }

    /**
     * getAvailability takes no arguments, so invoke gets empty arrays and its parameter loop adds
     * nothing.
     */
    public java.lang.String getAvailability() throws java.rmi.RemoteException {
        return invoke("getAvailability", new java.lang.String[0],
                new javax.xml.namespace.QName[0], new java.lang.Object[0]);
    }

    /**
     * Calls the operation in namespace urn:Sesame at the stub's endpoint, with its timeout.
     */
    private java.lang.String invoke(java.lang.String operation, java.lang.String[] names,
            javax.xml.namespace.QName[] types, java.lang.Object[] args) throws java.rmi.RemoteException {
        // Every operation goes through here: get a Call, aim it at the endpoint, name the
        // operation, declare the parameters, then send.
        org.apache.axis.client.Call call;
        try {
            call = _createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            // Wraps the failure in AxisFault, which is a RemoteException, so callers only ever see
            // the exception type the public methods declare.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        // The timeout is applied only when one has been set; otherwise the Call keeps its own
        // default.
        if (cachedTimeout != null) {
            call.setTimeout(cachedTimeout);
        }
        // The operation is qualified by the urn:Sesame namespace; the local SimbadStandIn server
        // picks its reply by this element's local name.
        call.setOperationName(new javax.xml.namespace.QName("urn:Sesame", operation));
        // Parameters are matched by index, so names, types and args must have the same length and
        // order. A types array shorter than names would throw ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < names.length; i++) {
            call.addParameter(names[i], types[i], javax.xml.rpc.ParameterMode.IN);
        }
        // Every Sesame operation here is declared to return xsd:string, which is why the result of
        // invoke below is cast to String.
        call.setReturnType(STRING);
        return (java.lang.String) call.invoke(args);
    }
}
