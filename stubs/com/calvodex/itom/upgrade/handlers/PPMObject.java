// Small working replacement for the upgrade manager's PPMObject: a request of the upgrade pack exchange.
package com.calvodex.itom.upgrade.handlers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PPMObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static byte[] serializeObject(PPMObject ppmObject) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(ppmObject);
        }
        return bytes.toByteArray();
    }

    public static PPMObject deSerializeObject(InputStream in) throws IOException, ClassNotFoundException {
        return (PPMObject) new ObjectInputStream(in).readObject();
    }
}
