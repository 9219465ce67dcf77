/*
 * Presents one property of a PropertyMap as a Map.Entry. The key is the property's name,
 * lower-cased in the US locale when the owner's settings ask for it. setValue writes the new value
 * through to the owner's target.
 */
package app.format;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class CaseInsensitiveEntry implements Map.Entry
{
    public final Property key;
    public final PropertyMap owner;
    public Object value;

    public CaseInsensitiveEntry(PropertyMap owner, Property key, Object value)
    {
        this.owner = owner;
        this.key = key;
        Objects.requireNonNull(value);
        this.value = value;
    }

    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Map.Entry))
            return false;
        Map.Entry entry = (Map.Entry) obj;
        // Equality uses the key as getKey reports it, so when lower-casing is on, an entry only
        // matches another entry whose key is already lower case.
        return ((String) this.getKey()).equals(entry.getKey()) && this.value.equals(entry.getValue());
    }

    public final Object getKey()
    {
        String s = this.key.name;
        return this.owner.settings.lowerCaseKeys ? s.toLowerCase(Locale.US) : s;
    }

    public final int hashCode()
    {
        String s = (String) this.getKey();
        return this.value.hashCode() ^ s.hashCode();
    }

    public final Object setValue(Object obj)
    {
        Object previous = this.value;
        Objects.requireNonNull(obj);
        this.value = obj;
        // The cached value is replaced before the write to the target, so if write throws, the
        // entry already holds the new value.
        this.key.write(this.owner.target, obj);
        return previous;
    }

    public final Object getValue()
    {
        return this.value;
    }
}
