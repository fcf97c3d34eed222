/*
 * Stores one class type definition: its numeric class type plus optional name, superclass and
 * interface strings, all set in the constructor and exposed read-only. writeXMLTag writes them as
 * a ClassTypeDef tag whose Id is the name Parser.getClassIdName gives for the type. It adds Name,
 * Extends and Implements only when they are non-null, then flushes without closing the stream.
 */
package com.rallanix.kwe.controlfileparser;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class ClassTypeDef implements Serializable {
    private int ClassType;
    private String Name;
    private String Extends;
    private String Implements;

    public ClassTypeDef(int _ClassType, String _ClassName, String _Extends, String _Implements) {
        ClassType = _ClassType;
        Name = _ClassName;
        Extends = _Extends;
        Implements = _Implements;
    }

    public int getClassType() {
        return ClassType;
    }

    public String getExtends() {
        return Extends;
    }

    public String getImplements() {
        return Implements;
    }

    public String getName() {
        return Name;
    }

    public void writeXMLTag(OutputStream _out) {
        PrintWriter MyPrintWriter = new PrintWriter(_out);
        MyPrintWriter.println("  <ClassTypeDef Id=\"" + Parser.getClassIdName(ClassType) + "\"");
        if (Name != null) {
            MyPrintWriter.println("                Name=\"" + Name + "\"");
        }
        if (Extends != null) {
            MyPrintWriter.println("                Extends=\"" + Extends + "\"");
        }
        if (Implements != null) {
            MyPrintWriter.println("                Implements=\"" + Implements + "\"");
        }
        MyPrintWriter.println("  >");

        MyPrintWriter.println("  </ClassTypeDef>");

        MyPrintWriter.flush();
    }
}
