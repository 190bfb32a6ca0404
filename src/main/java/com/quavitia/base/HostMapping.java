/*
 * Mutable holder of a from-host, a to-host and a label. Equality and hash use only from. Two
 * mappings with the same from but different to are therefore equal, and a set keeps only one of
 * them.
 */
package com.quavitia.base;

/**
 * One host rewrite kept by ServerHostMapping: requests for "from" go to "to"; "name" labels it.
 * A mapping is known by its "from" (one rewrite per host), so hasMapping(from) finds it.
 */
public class HostMapping {
	private String name;
	private String from;
	private String to;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setMapping(String from, String to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HostMapping)) {
			return false;
		}
		HostMapping other = (HostMapping) o;
		// Two null from values count as equal.
		return from == null ? other.from == null : from.equals(other.from);
	}

	@Override
	public int hashCode() {
		return from == null ? 0 : from.hashCode();
	}
}
