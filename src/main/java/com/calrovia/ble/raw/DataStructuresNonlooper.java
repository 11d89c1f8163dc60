/*
 * Keeps named DataStructureSingle entries and their start indexes in two hash maps keyed by the
 * same name, so a caller can look up a structure, where it starts and its parse type by name.
 */
package com.calrovia.ble.raw;

import java.util.HashMap;
import java.util.Map;

public class DataStructuresNonlooper implements DataStructure{
    private Map<String, DataStructureSingle> structures = new HashMap<String,DataStructureSingle>();
    private Map<String, Integer> structureIndexes = new HashMap<String, Integer>();
    public DataStructuresNonlooper(){

    }

    public void put(String name,DataStructureSingle structure,int index){
        // A null structure is dropped without recording its index, so both maps always hold the
        // same set of names. Putting a name again replaces both its entries.
        if(structure==null) return;
        structures.put(name, structure);
        structureIndexes.put(name, index);
    }

    public DataStructureSingle getStructure(String name){
        return structures.get(name);
    }

    public int getStructureStartIndex(String name){
        // The name must have been put first, because the stored Integer is unboxed to int here.
        return structureIndexes.get(name);
    }

    public int getStructureParseType(String name){
        // -1 is returned when no structure is stored under the name.
        int returnParseType=-1;
        DataStructureSingle structure=structures.get(name);
        if(structure!=null)
            returnParseType=structure.getParseType();
        return returnParseType;

    }

    public boolean contains(String name){
        return structures.containsKey(name);
    }

    public boolean contains(DataStructureSingle structure){
        return structures.containsValue(structure);
    }
}
