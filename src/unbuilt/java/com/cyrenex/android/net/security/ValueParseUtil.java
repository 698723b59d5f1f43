/*
 * Converts a loosely typed value into an instance of a requested Class, using static methods and
 * no shared state. parseValue is the entry point: null gives null, primitive targets are filled
 * from Number, Character or Boolean sources, a value that already fits is returned, Strings go to
 * parseStringValue and an InputStream can be drained into byte[]. Arrays and Lists are handed to
 * parseArrayValue and parseListValue, which call back into parseValue or parseStringValue per
 * element. When these steps give null, a last attempt wraps the single value in a one-element
 * array or collection.
 */
package com.cyrenex.android.net.security;

import android.util.Base64;

import com.cyrenex.android.a.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ValueParseUtil
{
    /**
     * Chunk size for draining an InputStream; it changes how many reads happen, not the bytes
     * returned.
     */
    private static final int BUFFER_SIZE = 4096;
    
    private ValueParseUtil()
    {
    }
    
    /**
     * Converts an array obj to an array or collection of valueType, returning null when no rule
     * applies so parseValue can try wrapping. A primitive array aimed at another array type, such
     * as int[] to long[], matches no branch and drops to the one-element check below.
     */
    private static Object parseArrayValue(Object obj, Class<?> valueType)
    {
        int length = Array.getLength(obj);
        
        if (valueType.isArray())
        {
            Class<?> targetType = valueType.getComponentType();
            Class<?> sourceType = obj.getClass().getComponentType();
            
            if (targetType.equals(sourceType))
            {
                // Hands back the same array instance rather than a copy, so writes through either
                // reference are seen by both.
                return obj;
            }
            
            // True when the source component type widens to targetType, such as Integer to
            // Number. Primitive component types never match.
            if (targetType.isAssignableFrom(sourceType))
            {
                Object value = Array.newInstance(targetType, length);
                
                System.arraycopy(obj, 0, value, 0, length);
                
                return value;
            }
            
            if (sourceType.equals(String.class))
            {
                Object value = Array.newInstance(targetType, length);
                
                for (int index = 0; index < length; index++)
                {
                    // String[]{"1", "2"} to int[] yields int[]{1, 2}, with Array.set unboxing each
                    // Integer; one non-numeric element throws NumberFormatException and no partial
                    // array is returned.
                    Array.set(value, index, parseStringValue((String)Array.get(obj,
                                                                               index),
                                                             targetType));
                }
                
                return value;
            }
            
            if (sourceType.equals(Object.class))
            {
                Object value = Array.newInstance(targetType, length);
                
                for (int index = 0; index < length; index++)
                {
                    // Mixed contents such as {1, "2"} to int[] both become ints. A null element
                    // comes back null, which Array.set rejects with IllegalArgumentException when
                    // targetType is primitive.
                    Array.set(value, index, parseValue(Array.get(obj, index), targetType));
                }
                
                return value;
            }
        }
        else if (Collection.class.isAssignableFrom(valueType))
        {
            // Only the exact interfaces List, Set and Collection get a container; a concrete type
            // such as ArrayList leaves value null. Elements are added unconverted, boxed by
            // Array.get, so int[]{1, 1} to Set gives a HashSet holding one Integer 1.
            Collection<Object> value = null;
            
            if (List.class.equals(valueType))
            {
                value = new ArrayList<Object>();
            }
            else if (Set.class.equals(valueType))
            {
                value = new HashSet<Object>();
            }
            else if (Collection.class.equals(valueType))
            {
                value = new ArrayList<Object>();
            }
            
            if (value != null)
            {
                for (int index = 0; index < length; index++)
                {
                    value.add(Array.get(obj, index));
                }
            }
            
            return value;
        }
        
        // A one-element array may unwrap to its single element, but this check compares
        // against the component Class object rather than the element.
        if (length == 1)
        {
            Class<?> sourceType = obj.getClass().getComponentType();
            
            if (valueType.equals(sourceType) || valueType.isInstance(sourceType))
            {
                return Array.get(obj, 0);
            }
            
        }
        
        return null;
    }
    
    /**
     * Converts a List obj; an empty list gives an empty array or collection rather than null, so
     * parseValue won't wrap it. List of "3" and 4.7 to int[] gives {3, 4}, as each element goes
     * through parseValue.
     */
    private static Object parseListValue(List<?> obj, Class<?> valueType)
    {
        if (valueType.isArray())
        {
            Class<?> targetType = valueType.getComponentType();
            
            int length = obj.size();
            
            Object value = Array.newInstance(targetType, length);
            
            for (int index = 0; index < length; index++)
            {
                Array.set(value, index, parseValue(obj.get(index), targetType));
            }
            
            return value;
        }
        else if (Collection.class.isAssignableFrom(valueType))
        {
            // parseValue returns a list that already fits valueType before calling here, so this
            // branch mainly serves Set, where HashSet drops duplicates and order. A concrete
            // target such as ArrayList gets null.
            int length = obj.size();
            
            Collection<Object> value = null;
            
            if (List.class.equals(valueType))
            {
                value = new ArrayList<Object>();
            }
            else if (Set.class.equals(valueType))
            {
                value = new HashSet<Object>();
            }
            else if (Collection.class.equals(valueType))
            {
                value = new ArrayList<Object>();
            }
            
            if (value != null)
            {
                for (int index = 0; index < length; index++)
                {
                    value.add(obj.get(index));
                }
            }
            
            return value;
        }
        
        return null;
    }
    
    /**
     * Parses a string into the target type. An empty string makes charAt(0) throw
     * StringIndexOutOfBoundsException for char.
     */
    public static Object parseStringValue(String obj, Class<?> valueType)
    {
        if (String.class.equals(valueType))
        {
            return obj;
        }
        
        // The valueOf calls throw NumberFormatException on text that isn't a number in range, e.g.
        // "200" for byte (range -128 to 127) or an empty string for any numeric type.
        if (short.class.equals(valueType) || Short.class.equals(valueType))
        {
            return Short.valueOf(obj);
        }
        
        if (int.class.equals(valueType) || Integer.class.equals(valueType))
        {
            return Integer.valueOf(obj);
        }
        
        if (long.class.equals(valueType) || Long.class.equals(valueType))
        {
            return Long.valueOf(obj);
        }
        
        if (boolean.class.equals(valueType) || Boolean.class.equals(valueType))
        {
            // Never throws: only "true" in any letter case gives true, so "1" and "yes" both give
            // false.
            return Boolean.valueOf(obj);
        }
        
        if (float.class.equals(valueType) || Float.class.equals(valueType))
        {
            return Float.valueOf(obj);
        }
        
        if (double.class.equals(valueType) || Double.class.equals(valueType))
        {
            return Double.valueOf(obj);
        }
        
        if (byte.class.equals(valueType) || Byte.class.equals(valueType))
        {
            return Byte.valueOf(obj);
        }
        
        if (char.class.equals(valueType) || Character.class.equals(valueType))
        {
            // Only the first character is kept: "abc" gives 'a'.
            return obj.charAt(0);
        }
        
        // Covers Date and its subclasses; the checked ParseException is rethrown unchecked with
        // the original as its cause.
        if (Date.class.isAssignableFrom(valueType))
        {
            try
            {
                return DateUtil.parse(obj);
            }
            catch (ParseException e)
            {
                throw new RuntimeException("解析Date默认值错误", e);
            }
        }
        
        // This read is never used; an empty string leaves it as '\0' so the array and Map
        // branches still run.
        char c = obj.isEmpty() ? '\0' : obj.charAt(0);
        
        // Array targets use the whole string. char[] and Character[] split it, so "ab" gives {'a',
        // 'b'}; component types not listed, such as int, fall through to a null result.
        if (valueType.isArray())
        {
            Class<?> componentType = valueType.getComponentType();
            
            if (String.class.equals(componentType))
            {
                return b_2.a(obj);
            }
            
            if (char.class.equals(componentType))
            {
                return obj.toCharArray();
            }
            
            if (Character.class.equals(componentType))
            {
                char[] chars = obj.toCharArray();
                
                Character[] values = new Character[chars.length];
                
                for (int index = 0; index < values.length; index++)
                {
                    values[index] = chars[index];
                }
                
                return values;
            }
            
            // byte[] and Byte[] read the string as Base64 with default flags; Android's decoder
            // throws IllegalArgumentException on bad padding.
            if (byte.class.equals(componentType))
            {
                return Base64.decode(obj, Base64.DEFAULT);
            }
            
            if (Byte.class.equals(componentType))
            {
                byte[] bytes = Base64.decode(obj, Base64.DEFAULT);
                
                Byte[] values = new Byte[bytes.length];
                
                for (int index = 0; index < values.length; index++)
                {
                    values[index] = bytes[index];
                }
                
                return values;
            }
        }
        
        // A Map can't be built from text. parseValue then returns this null without throwing,
        // because java.util.Map's name starts with "java".
        if (Map.class.isAssignableFrom(valueType))
        {
            return null;
        }
        
        // Supertypes of String, such as CharSequence, get the string itself.
        if (valueType.isAssignableFrom(String.class))
        {
            return obj;
        }
        
        return null;
    }
    
    public static Object parseValue(Object obj, Class<?> valueType)
    {
        Object value = null;
        
        if (obj == null)
        {
            return value;
        }
        
        // Only Number, Character and Boolean sources are converted here; others, such as a String,
        // leave this block, and "42" to int then yields a boxed Integer through parseStringValue.
        if (valueType.isPrimitive())
        {
            // Java narrowing applies: 3.9 to int gives 3, and 300 to byte gives 44 (300 - 256).
            if (Number.class.isInstance(obj))
            {
                if (short.class.equals(valueType))
                {
                    return ((Number)obj).shortValue();
                }
                
                if (int.class.equals(valueType))
                {
                    return ((Number)obj).intValue();
                }
                
                if (long.class.equals(valueType))
                {
                    return ((Number)obj).longValue();
                }
                
                if (float.class.equals(valueType))
                {
                    return ((Number)obj).floatValue();
                }
                
                if (double.class.equals(valueType))
                {
                    return ((Number)obj).doubleValue();
                }
                
                if (byte.class.equals(valueType))
                {
                    return ((Number)obj).byteValue();
                }
                
                if (char.class.equals(valueType))
                {
                    return (char)((Number)obj).intValue();
                }
                
                if (boolean.class.equals(valueType))
                {
                    // Only an intValue above zero gives true: 0.5 truncates to 0 and gives false,
                    // as does -1.
                    return ((Number)obj).intValue() > 0;
                }
            }
            
            if (Character.class.isInstance(obj))
            {
                // The Character is re-read as one-character text: '7' to int gives 7, 'x' to int
                // throws NumberFormatException, and to boolean it always gives false.
                return parseStringValue(String.valueOf(obj), valueType);
            }
            
            if (Boolean.class.isInstance(obj))
            {
                if (boolean.class.equals(valueType))
                {
                    return obj;
                }
                
                // true becomes 1 and false 0, then is cast to the requested numeric type; char
                // gets 'T' or 'F' instead.
                short value2 = (short)(Boolean.TRUE.equals(obj)
                    ? 1
                    : 0);
                
                if (short.class.equals(valueType))
                {
                    return value2;
                }
                
                if (int.class.equals(valueType))
                {
                    return (int)value2;
                }
                
                if (long.class.equals(valueType))
                {
                    return (long)value2;
                }
                
                if (float.class.equals(valueType))
                {
                    return (float)value2;
                }
                
                if (double.class.equals(valueType))
                {
                    return (double)value2;
                }
                
                if (byte.class.equals(valueType))
                {
                    return (byte)value2;
                }
                
                if (char.class.equals(valueType))
                {
                    return (Boolean.TRUE.equals(obj))
                        ? 'T'
                        : 'F';
                }
                
            }
        }
        else if (valueType.isInstance(obj))
        {
            // obj already fits. The four exact interface types get a new shallow copy the caller
            // can change without touching obj, with LinkedHashSet and LinkedHashMap keeping its
            // iteration order; other targets, including ArrayList, return obj itself.
            if (Collection.class.equals(valueType))
            {
                return new ArrayList<Object>((Collection<?>)obj);
            }
            
            if (List.class.equals(valueType))
            {
                return new ArrayList<Object>((List<?>)obj);
            }
            
            if (Set.class.equals(valueType))
            {
                return new LinkedHashSet<Object>((Set<?>)obj);
            }
            
            if (Map.class.equals(valueType))
            {
                return new LinkedHashMap<Object, Object>((Map<?, ?>)obj);
            }
            
            return obj;
        }
        
        // A String's result isn't returned here; if null it reaches the fallback, so "abc" to List
        // becomes a one-element ArrayList.
        if (obj instanceof String)
        {
            value = parseStringValue((String)obj, valueType);
        }
        else if (obj instanceof InputStream)
        {
            // Only byte[] reads the stream, and it isn't closed here, so the caller keeps
            // ownership.
            if (valueType.equals(byte[].class))
            {
                InputStream input = (InputStream)obj;
                
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                
                try
                {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    
                    int length = 0;
                    
                    // read returns -1 only at end of stream, so everything is copied; a stream
                    // that blocks makes this call block.
                    while ((length = input.read(buffer)) >= 0)
                    {
                        output.write(buffer, 0, length);
                    }
                    
                    return output.toByteArray();
                }
                catch (IOException e)
                {
                    // Bytes read so far are dropped, and the IOException travels as the cause.
                    throw new IllegalArgumentException("read input stream error:"
                        + e.getMessage(), e);
                }
                finally
                {
                    try
                    {
                        // Closing a ByteArrayOutputStream has no effect; the catch only satisfies
                        // the checked signature.
                        output.close();
                    }
                    catch (IOException e)
                    {
                        // ignore
                    }
                }
            }
        }
        
        if (obj.getClass().isArray())
        {
            value = parseArrayValue(obj, valueType);
        }
        else if (obj instanceof List)
        {
            value = parseListValue((List<?>)obj, valueType);
        }
        
        if (value == null)
        {
            // A single value is wrapped only if it is already an instance of the component type:
            // Integer 5 to Integer[] gives {5}, but to int[] gives null, as int.class.isInstance
            // rejects the boxed value.
            if (valueType.isArray())
            {
                Class<?> targetType = valueType.getComponentType();
                
                if (targetType.isInstance(obj))
                {
                    Object array = Array.newInstance(targetType, 1);
                    
                    Array.set(array, 0, obj);
                    
                    return array;
                }
            }
            else if (Collection.class.isAssignableFrom(valueType))
            {
                // A concrete collection type such as ArrayList skips the wrap and returns null
                // without reaching the name check.
                Collection<Object> collection = null;
                
                if (List.class.equals(valueType))
                {
                    collection = new ArrayList<Object>();
                }
                else if (Set.class.equals(valueType))
                {
                    collection = new HashSet<Object>();
                }
                else if (Collection.class.equals(valueType))
                {
                    collection = new ArrayList<Object>();
                }
                
                if (collection != null)
                {
                    collection.add(obj);
                    
                    return collection;
                }
            }
            else
            {
                // Targets whose class name doesn't begin with "java" (javax also matches) throw;
                // java types just get null, so Double 2.0 to Integer returns null, since only
                // primitive targets convert numbers.
                if (!valueType.getName().startsWith("java"))
                {
                    throw new RuntimeException("Unimplemented");
                }
            }
        }
        
        return value;
    }
}
