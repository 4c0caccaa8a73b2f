/* Stand-in for outside code that can't be had here: the HTTP library's request whose changes are made on copies. */
package oracle.dbtools.http.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ImmutableHttpServletRequest extends HttpServletRequestWrapper {
  private final Map<String, Object> attributes;

  public ImmutableHttpServletRequest(HttpServletRequest request) {
    this(request, new HashMap<String, Object>());
  }

  private ImmutableHttpServletRequest(HttpServletRequest request, Map<String, Object> attributes) {
    super(request);
    this.attributes = attributes;
  }

  /** A builder of a copy of this request. */
  public Builder modify() {
    return new Builder(this);
  }

  @Override
  public Object getAttribute(String name) {
    return attributes.containsKey(name) ? attributes.get(name) : super.getAttribute(name);
  }

  public static final class Builder {
    private final ImmutableHttpServletRequest base;
    private final Map<String, Object> attributes;

    private Builder(ImmutableHttpServletRequest base) {
      this.base = base;
      this.attributes = new HashMap<String, Object>(base.attributes);
    }

    public Builder addAttribute(String name, Object value) {
      attributes.put(name, value);
      return this;
    }

    public ImmutableHttpServletRequest build() {
      return new ImmutableHttpServletRequest((HttpServletRequest) base.getRequest(), attributes);
    }
  }
}
