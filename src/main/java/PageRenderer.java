/*
 * Fetches one page from a server with an HTTP POST and lays it out as positioned display items for
 * a BrowserCanvas. run sends the link or form request as length-prefixed strings passed through a
 * chained XOR byte cipher, and keeps any session cookie. It then reads a state byte, a
 * length-prefixed tagged page stream and a run of named image chunks. parse walks the tag stream
 * with a text cursor (cursorX, cursorY, lineHeight, align) and a current font; layoutText,
 * addImage, addInputField and the form-control branches move that cursor as they append drawable
 * items to elements and interactive regions to lines. Progress and errors go through reportStatus
 * to the canvas, and cancel stops the read and layout loops at their next check.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class PageRenderer implements Runnable {
   /**
    * Target of the request, sent as the first string of the POST body; the connection itself
    * always goes to baseUrl.
    */
   public String url;
   public String subtitle;
   /**
    * Form method sent as the second request string; writeString sends null as an empty string.
    */
   public String method;
   public String defaultTarget;
   public String imageName;
   public String baseUrl;
   public String currentUrl;
   /**
    * Anchor to scroll to once parsing reaches it; storeAnchor compares its URL-decoded form with
    * each stored name and clears it on a match.
    */
   public String pendingAnchor;
   public BrowserCanvas screen;
   public boolean secure;
   public boolean justify;
   /**
    * Set by cancel from another thread; run, readWithProgress, parse and layoutText check it and
    * stop early.
    */
   public boolean cancelled;
   /**
    * When above zero, parse drops the canvas image cache, images and page before laying out.
    */
   public int resetCount;
   /**
    * Layout width copied from the canvas; every wrap, clamp and scale decision is measured against
    * it.
    */
   public int lineWidth;
   public int viewHeight;
   /**
    * Index into lines that the canvas is asked to show once that region exists, see addLine.
    */
   public int startIndex;
   /**
    * Horizontal position within the current line; zero means nothing has been placed on it yet,
    * which many branches test to decide whether to break the line.
    */
   public int cursorX;
   /**
    * Top of the current line in page coordinates; newLine advances it by the finished line's
    * height.
    */
   public int cursorY;
   /**
    * Bit 1 is set inside a link, bit 2 inside tag 30, and bit 4 when tag 30 opens inside a link;
    * the value is copied into every TextItem.
    */
   public int styleFlags;
   /**
    * The last state and status passed to reportStatus, used to skip repeated reports to the error
    * handler.
    */
   public int lastState;
   public int lastStatus;
   /**
    * Height of the current line; ensureLineHeight only grows it, newLine replaces it.
    */
   public int lineHeight;
   /**
    * Vertical alignment of items on the current line: 0 bottom, 1 top, 2 middle. newLine resets it
    * to 0.
    */
   public byte align;
   /**
    * Position in xorKey and the previous cipher output. Both carry across every xorByte call, so
    * request bytes must be encoded in exactly the order they are written.
    */
   public byte keyIndex;
   public byte cipherState;
   public String statusMessage;
   /**
    * Fonts saved by style tags and restored by popFont; parse makes a fresh stack each time.
    */
   public Stack fontStack;
   /**
    * Drawable items in layout order; regions refer into it by index and realignLines relies on
    * that order.
    */
   public Vector elements;
   /**
    * Interactive regions (links, form controls, map areas), each holding the index of its first
    * item in elements.
    */
   public Vector lines;
   public Vector forms;
   public Hashtable anchors;
   public boolean interactive;
   /**
    * While true, addLine asks the canvas to show startIndex as soon as enough regions exist.
    */
   public boolean flushPending;
   public Font font;
   /**
    * Form fields sent as key/value pairs after the method; null is sent as a count of zero.
    */
   public KeyValuePair[] fields;

   // key bytes for the outgoing stream cipher
   public final byte[] xorKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   /**
    * Copies the request parameters and takes the starting layout settings (width, height, font,
    * justify flag, URLs, saved line) from the canvas.
    */
   public PageRenderer(BrowserCanvas canvas, String url, String subtitle, String method, KeyValuePair[] fields, String defaultTarget, String imageName, boolean secure, Vector elements, Vector lines, Vector forms, Hashtable anchors, boolean interactive) {
      // Starting at 1 matches the first report run makes, and a state of 1 always reaches the
      // error handler.
      this.lastState = 1;
      this.screen = canvas;
      this.statusMessage = BrowserCanvas.statusMessages[0];
      this.url = url;
      this.subtitle = subtitle;
      this.method = method;
      this.fields = fields;
      this.defaultTarget = defaultTarget;
      this.imageName = imageName;
      this.secure = secure;
      this.elements = elements;
      this.lines = lines;
      this.forms = forms;
      this.anchors = anchors;
      this.interactive = interactive;
      this.flushPending = false;
      this.startIndex = canvas.savedLine;
      this.baseUrl = canvas.baseUrl;
      this.currentUrl = canvas.currentUrl;
      this.justify = canvas.justify;
      this.lineWidth = canvas.viewWidth;
      this.viewHeight = canvas.viewHeight;
      this.font = canvas.baseFont;
      // The first line starts as tall as the base font.
      this.lineHeight = this.font.getHeight();
   }

   /**
    * Only raises the flag; the worker notices it at its next check, and run's finally block still
    * closes the connection.
    */
   void cancel() {
      this.cancelled = true;
   }

   /**
    * Replaces each %XX hex escape with the character of that code and returns the same string when
    * there is no '%'. For "a%20b": at index 1 the digits "20" parse to 32, a space is appended and
    * the index skips past both digits, giving "a b". Digits that are not valid hex keep the '%'
    * literally and continue with the next character; a '%' in either of the last two positions is
    * also kept as is.
    */
   static String urlDecode(String text) {
      if(text.indexOf('%') < 0) {
         return text;
      } else {
         StringBuffer buffer = new StringBuffer();

         for(int pos = 0; pos < text.length(); ++pos) {
            char ch = text.charAt(pos);
            if(ch == '%' && pos + 2 < text.length()) {
               try {
                  buffer.append((char)Integer.parseInt(text.substring(pos + 1, pos + 3), 16));
                  pos += 2;
               } catch (NumberFormatException e) {
                  buffer.append(ch);
               }
            } else {
               buffer.append(ch);
            }
         }

         return buffer.toString();
      }
   }

   /**
    * Returns the text after "JSESSIONID=" up to the next ';' or the end; 11 is the length of that
    * prefix. For "JSESSIONID=abc; Path=/" the result is "abc"; with no such key the result is
    * null.
    */
   public String getSessionId(String cookie) {
      int start = cookie.indexOf("JSESSIONID=");
      if(start == -1) {
         return null;
      } else {
         int end = cookie.indexOf(';', start);
         return end == -1?cookie.substring(start + 11):cookie.substring(start + 11, end);
      }
   }

   /**
    * Strips an optional "ocr:" and then an optional "fullsize:" prefix, in that order, and checks
    * the remaining scheme case-insensitively.
    */
   public boolean isSecureLink(String url) {
      String lower = url.toLowerCase();
      if(lower.startsWith("ocr:")) {
         lower = lower.substring(4);
      }

      if(lower.startsWith("fullsize:")) {
         lower = lower.substring(9);
      }

      // A javascript: link takes the scheme of the current page, compared without lowercasing.
      // With no page URL the fallback test is false, because the string starts with "javascript:".
      if(!lower.startsWith("javascript:")) {
         return lower.startsWith("https:");
      } else {
         String pageUrl = this.screen.getPageUrl();
         if(pageUrl != null) {
            return pageUrl.startsWith("https:");
         } else {
            return lower.startsWith("https:");
         }
      }
   }

   /**
    * Runs on its own thread. Each step's failure is caught below and reported with the state and
    * status last reached, so the error handler sees which phase failed.
    */
   public void run() {
      HttpConnection connection = null;
      DataInputStream input = null;

      try {
         this.reportStatus(1, 0, null);
         // The request always goes to the canvas base URL; the page wanted travels inside the
         // body.
         connection = (HttpConnection)Connector.open(this.baseUrl);
         connection.setRequestMethod("POST");
         // Sends the session id learned from an earlier response, so consecutive pages share one
         // server session.
         if(this.screen.sessionId != null) {
            connection.setRequestProperty("Cookie", "JSESSIONID=" + this.screen.sessionId);
         }

         // the request: the URL, the form method (none for a link) and the form fields
         DataOutputStream output = connection.openDataOutputStream();
         this.writeString(output, this.url);
         this.writeString(output, this.method);
         // A null field array is sent as a count of zero.
         int count = this.fields == null?0:this.fields.length;
         // The count is written as an encoded two-byte value, so only its low 16 bits reach the
         // server.
         this.writeCompactInt(output, count, true);

         for(int i = 0; i < count; ++i) {
            this.writeString(output, this.fields[i].key);
            this.writeString(output, this.fields[i].value);
         }

         // The body is finished before the response code is requested.
         output.close();
         int code = connection.getResponseCode();
         // The cookie is taken before the status check, so even a failed response can update the
         // session id.
         String cookie = connection.getHeaderField("Set-Cookie");
         String session = cookie == null?null:this.getSessionId(cookie);
         if(session != null) {
            this.screen.sessionId = session;
         }

         if(code != 200) {
            throw new IOException("HTTP " + code);
         }

         input = connection.openDataInputStream();
         // The first response byte is an application state handed to the canvas.
         this.setAppState(input.readByte());
         int length = input.readInt();
         // The page length comes first, then the page is read whole into memory, reporting
         // download progress under state 64.
         byte[] page = this.readWithProgress(input, length, 64);
         // A cancelled download is not parsed; finally still closes the streams.
         if(this.cancelled) {
            return;
         }

         // Parsing works on the in-memory copy; CountingInputStream lets parse report progress as
         // bytes consumed out of length.
         this.parse(new CountingInputStream(new ByteArrayInputStream(page), (byte)this.screen.deviceType), length);
         // A null region adds nothing but forces any pending scroll to startIndex now that the
         // layout is finished.
         this.addLine(null);
         // After the page come an unsigned-short count of chunks, each a UTF key, an int length
         // and image bytes; the last one triggers a full repaint.
         int chunks = input.readUnsignedShort();

         for(int i = 0; i < chunks && !this.cancelled; ++i) {
            String key = input.readUTF();
            int chunkLength = input.readInt();
            this.onBinaryChunk(input, key, chunkLength, i == chunks - 1);
         }
      } catch (Exception e) {
         this.reportStatus(this.lastState, this.lastStatus, e);
      } finally {
         try {
            if(input != null) {
               input.close();
            }

            if(connection != null) {
               connection.close();
            }
         } catch (IOException e) {
            // Errors while closing are ignored so they cannot replace the error already reported.
            ;
         }
      }

   }

   /**
    * Does nothing once cancelled. The canvas status line is always updated, but the error handler
    * is called only when the status or state changed, an error is given, or the state is 1. For
    * example, parse reports (16, 37) on many records while the percentage stays at 37, and the
    * handler sees it once. lastStatus changes only when the handler is called; lastState always
    * changes.
    */
   public void reportStatus(int state, int status, Throwable error) {
      if(!this.cancelled) {
         // When the download under state 64 reaches 100 percent, the message switches to the
         // canvas's second status message.
         if(state == 64 && status == 100) {
            this.statusMessage = BrowserCanvas.statusMessages[1];
         }

         this.screen.setStatus(this.statusMessage, status, error);
         ErrorHandler handler = this.screen.getErrorHandler();
         if(handler != null && (status != this.lastStatus || this.lastState != state || error != null || state == 1)) {
            handler.handleError(state, status, error);
            this.lastStatus = status;
         }

         this.lastState = state;
      }
   }

   /**
    * Returns an array of exactly length bytes. On end of stream or cancel it returns early, with
    * the unread tail left zero. A negative progressState turns off progress reports, and a length
    * of 0 gives an empty array without reading.
    */
   public byte[] readWithProgress(InputStream input, int length, int progressState) throws IOException {
      byte[] buffer = new byte[length];
      int offset = 0;

      while(offset < length) {
         // Device type 3 reads single bytes in batches that end on a multiple of 128; other types
         // use block reads of at most 256 bytes. Both yield between batches so other threads can
         // run.
         if(this.screen.deviceType == 3) {
            // read byte by byte, yielding after every 128 bytes
            int read;
            do {
               read = input.read();
               if(read == -1) {
                  break;
               }

               buffer[offset++] = (byte)read;
            } while(offset % 128 != 0 && offset < length);

            Thread.yield();
            if(this.cancelled || read == -1) {
               return buffer;
            }
         } else {
            int read;
            // With 300 bytes left this reads 256 and then up to the remaining 44.
            if(length - offset < 256) {
               read = input.read(buffer, offset, length - offset);
            } else {
               read = input.read(buffer, offset, 256);
            }

            Thread.yield();
            if(this.cancelled || read == -1) {
               return buffer;
            }

            offset += read;
         }

         if(progressState >= 0) {
            // Percent of bytes received: 512 of 2048 reports 25.
            this.reportStatus(progressState, offset * 100 / length, null);
         }
      }

      return buffer;
   }

   /**
    * A null region adds nothing but can still trigger the pending flush.
    */
   public void addLine(Region region) {
      if(region != null) {
         this.lines.addElement(region);
      }

      // The flush waits until lines holds more than startIndex + 1 regions, or until the null
      // end-of-page call. With startIndex 3 it fires when the fifth region is added.
      if(this.flushPending && (region == null || this.lines.size() > this.startIndex + 1)) {
         this.screen.showLine(this.startIndex);
         this.flushPending = false;
      }

   }

   /**
    * Reads tagged records until the closing tag 26, a cancel, or an exception. Tag 0 carries text,
    * tag 32 a space, positive tags open an element and negative tags close it; odd tags are block
    * elements and even ones are inline. The local variables hold the element currently open: link,
    * form, select, textarea, box, list counter and map shapes. Text and images attach to whichever
    * of these is open.
    */
   public void parse(CountingInputStream input, int total) throws IOException {
      boolean optionSelected = false;
      int preformatted = 0;
      int inTitle = 0;
      ProgressItem link = null;
      int listCounter = -1;
      Form2 form = null;
      FormField textArea = null;
      OptionGroup select = null;
      ItemBox box = null;
      ShapeRegion firstShape = null;
      ShapeRegion lastShape = null;
      Stack listStack = null;
      String optionValue = null;
      String optionText = null;
      // A repeated parse starts from an empty canvas and image cache.
      if(this.resetCount > 0) {
         this.screen.imageCache = new Hashtable();
         this.screen.releaseImages();
         this.screen.clearPage();
      }

      this.fontStack = new Stack();
      DataInputStream data = new DataInputStream(input);

      while(true) {
         Thread.yield();
         if(this.cancelled) {
            break;
         }

         // Progress is the share of page bytes consumed, reported under state 16.
         this.reportStatus(16, input.count * 100 / total, null);
         // Attribute holders are fresh for each record, so values never carry over from one tag to
         // the next.
         String[] strings = new String[]{null, null, null, null, null};
         int[] numbers = new int[]{0, 0, 0, 0};
         byte[] bytes = new byte[]{0, 0};
         boolean[] flags = new boolean[]{false, false};
         int[] coords = null;
         // readByte throws at end of stream, so a page without its closing tag ends in run's catch
         // block.
         byte tag = data.readByte();
         // tags of 60 and above are followed by attributes, terminated by -1
         if(tag >= 60) {
            tag = (byte)(tag - 60);

            byte attr;
            while((attr = data.readByte()) != -1) {
               // The attribute code picks a kind: 80 and up is a UTF string, 60 and up an unsigned
               // short, 40 and up a flag with no value, 20 and up a single byte, and any other
               // code a coordinate list (a count followed by that many unsigned shorts). Values
               // whose index falls outside the holder are still read, which keeps the stream
               // aligned, but are dropped.
               if(attr >= 80) {
                  attr = (byte)(attr - 80);
                  String value = data.readUTF();
                  if(attr >= 0 && attr < 5) {
                     strings[attr] = value;
                  }
               } else if(attr >= 60) {
                  attr = (byte)(attr - 60);
                  int value = data.readUnsignedShort();
                  if(attr >= 0 && attr < 4) {
                     numbers[attr] = value;
                  }
               } else if(attr >= 40) {
                  attr = (byte)(attr - 40);
                  if(attr >= 0 && attr < 2) {
                     flags[attr] = true;
                  }
               } else if(attr >= 20) {
                  attr = (byte)(attr - 20);
                  byte value = data.readByte();
                  if(attr >= 0 && attr < 2) {
                     bytes[attr] = value;
                  }
               } else {
                  coords = new int[data.readUnsignedShort()];

                  for(int i = 0; i < coords.length; ++i) {
                     coords[i] = data.readUnsignedShort();
                  }
               }
            }
         }

         if(tag == 0) {
            String text = data.readUTF();
            // Text inside a title sets the canvas title; inside a select it replaces the pending
            // option label, and inside a textarea it is appended to the field value.
            if(inTitle != 0) {
               this.screen.title = text;
            } else if(select != null) {
               optionText = text;
            } else if(textArea != null) {
               String current = textArea.getValue();
               if(current != null) {
                  textArea.setValue(current + text);
               } else {
                  textArea.setValue(text);
               }
            } else {
               // At the start of a line, and outside preformatted text, leading characters up to
               // and including space are dropped, so "  hi" becomes "hi".
               if(this.cursorX <= 0 && preformatted == 0) {
                  int skip = 0;

                  while(skip < text.length() && text.charAt(skip) <= ' ') {
                     ++skip;
                  }

                  if(skip > 0) {
                     text = text.substring(skip);
                  }
               }

               // Text inside a link belongs to the link region, otherwise to the open box, which
               // may be null.
               if(link != null) {
                  this.layoutText(text, link);
               } else {
                  this.layoutText(text, box);
               }
            }
         } else if(tag == 32) {
            // A space at the start of a line is dropped.
            if(this.cursorX > 0) {
               this.cursorX += this.font.charWidth(' ');
            }
         } else {
            // negative tags close an element
            boolean opening = tag >= 0;
            if(!opening) {
               tag = (byte)(tag * -1);
            }

            if((tag & 1) != 0) {
               // odd tags are block elements
               if(opening && (this.cursorX > 0 || preformatted != 0)) {
                  if(tag != 1 && tag != 35) {
                     this.cursorY += this.font.getHeight() / 3;
                  }

                  this.newLine(this.font.getHeight());
               }

               switch(tag){
                  case 3:
                     if(opening) {
                        // The action and method come from strings 0 to 2, and a non-zero first
                        // byte sets the boolean argument. Fields created before the closing tag
                        // are added to this form.
                        form = new Form2(strings[0], bytes[0] != 0, strings[1], strings[2]);
                        if(this.forms != null) {
                           this.forms.addElement(form);
                        }
                     } else {
                        // forms do not nest: after </form> fields belong to no form
                        form = null;
                     }
                     break;
                  // The list item marker is indented by two non-breaking spaces for each saved
                  // outer list, up to four levels. An ordered list shows its counter followed by
                  // '.', and anything else shows '*'. The third item of an ordered list inside one
                  // outer list reads as two spaces and "3.".
                  case 5:
                     if(opening) {
                        StringBuffer marker = new StringBuffer(2);
                        if(listStack != null) {
                           for(int i = 0; i < listStack.size() && i < 4; ++i) {
                              marker.append('\u00a0').append('\u00a0');
                           }
                        }

                        if(listCounter > 0) {
                           marker.append(String.valueOf(listCounter++));
                           marker.append('.');
                        } else {
                           marker.append('*');
                        }

                        this.layoutText(marker.toString(), null);
                        this.cursorX += this.font.charWidth(' ');
                     }
                     break;
                  case 7:
                  // Tag 9 starts an ordered list counting from 1, and tag 7 an unordered list with
                  // counter 0. Opening saves the outer counter only when already inside a list.
                  // Closing restores it, drops the stack when it empties, or returns to -1 (no
                  // list) when nothing was saved. For example, with an ordered list at item 3, an
                  // inner list saves 3 and sets 0, and its close brings back 3.
                  case 9:
                     if(opening) {
                        if(listCounter >= 0) {
                           if(listStack == null) {
                              listStack = new Stack();
                           }

                           listStack.push(new Integer(listCounter));
                        }

                        if(tag == 9) {
                           listCounter = 1;
                        } else {
                           listCounter = 0;
                        }
                     } else if(listStack != null) {
                        try {
                           listCounter = ((Integer)listStack.pop()).intValue();
                        } catch (EmptyStackException e) {
                           ;
                        }

                        if(listStack.empty()) {
                           listStack = null;
                        }
                     } else {
                        listCounter = -1;
                     }
                     break;
                  case 11:
                  // Headings: tag 11 uses a large font and tag 13 a medium one, bold except on
                  // device type 3. Closing goes back to the base font without touching fontStack,
                  // so pushes and pops elsewhere stay paired.
                  case 13:
                     if(opening) {
                        this.font = Font.getFont(this.font.getFace(), this.screen.deviceType != 3?Font.STYLE_BOLD:Font.STYLE_PLAIN, tag == 11?Font.SIZE_LARGE:Font.SIZE_MEDIUM);
                     } else {
                        this.font = this.screen.baseFont;
                     }
                     break;
                  case 15:
                     // Preformatted text stops leading-whitespace trimming and forces line breaks
                     // on opening blocks, and it uses the monospace font.
                     preformatted = opening?1:0;
                     if(opening) {
                        this.pushDefaultFont();
                     } else {
                        this.popFont();
                     }
                     break;
                  case 17:
                     if(opening) {
                        this.pushItalicFont();
                     } else {
                        this.popFont();
                     }
                     break;
                  // Tag 35 draws a full-line placeholder through addEmptyImage, without the extra
                  // gap other blocks add.
                  case 35:
                     if(opening) {
                        this.addEmptyImage(strings, numbers, bytes, flags);
                     }
                     break;
                  default:
                     break;
               }

               // Closing a block ends the line if anything was placed on it.
               if(!opening && this.cursorX > 0) {
                  if(tag != 1 && tag != 35) {
                     this.cursorY += this.font.getHeight() / 3;
                  }

                  this.newLine(this.font.getHeight());
               }
            } else {
               switch(tag){
                  case 2:
                     inTitle = opening?1:0;
                     break;
                  // An href starts a link region with an underlined font and link bit 1. An open
                  // link is finished first, so links never nest. A name attribute records an
                  // anchor at the current line even without an href.
                  case 4:
                     if(opening) {
                        String href = strings[0];
                        String anchorName = strings[1];
                        if(href != null) {
                           if(link != null) {
                              this.endLink(link);
                           }

                           link = new ProgressItem(href);
                           this.fontStack.push(this.font);
                           this.font = Font.getFont(this.font.getFace(), this.font.getStyle() | Font.STYLE_UNDERLINED, this.font.getSize());
                           styleFlags |= 1;
                        }

                        if(anchorName != null && this.anchors != null) {
                           this.storeAnchor(anchorName);
                        }
                     } else if(link != null) {
                        this.endLink(link);
                        link = null;
                     }
                     break;
                  case 6:
                     if(opening) {
                        if(link != null) {
                           // The image becomes part of the open link or box, whose scale and index
                           // addImage sets.
                           this.addImage(strings, numbers, bytes, flags, link);
                        } else {
                           this.addImage(strings, numbers, bytes, flags, box);
                        }
                     }
                     break;
                  case 8:
                     if(opening) {
                        // The font is pushed even on device type 3, where the style stays
                        // unchanged, so the matching pop stays paired.
                        this.fontStack.push(this.font);
                        if(this.screen.deviceType != 3) {
                           this.font = Font.getFont(this.font.getFace(), this.font.getStyle() | Font.STYLE_BOLD, this.font.getSize());
                        }
                     } else {
                        this.popFont();
                     }
                     break;
                  case 10:
                     if(opening) {
                        this.pushItalicFont();
                     } else {
                        this.popFont();
                     }
                     break;
                  case 12:
                     if(!opening) {
                        break;
                     }

                     // bytes[1] selects the input type; strings 2, 3 and 4 hold the name, value
                     // and hint, and numbers 2 and 3 the column count and maximum length.
                     byte inputType = bytes[1];
                     String name = strings[2];
                     String value = strings[3];
                     String hint = strings[4];
                     // Types 0 and 1 are one-row text fields; type 1 adds the password constraint.
                     // A missing value starts the field empty.
                     if(inputType == 0 || inputType == 1) {
                        if(value == null) {
                           value = "";
                        }

                        if(inputType == 1) {
                           this.addInputField(name, value, hint, 1, numbers[2], numbers[3], TextField.PASSWORD, form);
                        } else {
                           this.addInputField(name, value, hint, 1, numbers[2], numbers[3], 0, form);
                        }
                        break;
                     }

                     // Type 2 is a checkbox with a default value of "on", drawn as a square two
                     // pixels smaller than the font height. A 14-pixel font gives a 12-pixel box
                     // on a line at least 14 pixels tall, wrapping first if the box does not fit.
                     if(inputType == 2) {
                        if(value == null) {
                           value = "on";
                        }

                        CheckBoxField checkBox = new CheckBoxField(name, value, flags[0]);
                        if(form != null) {
                           form.addField(checkBox);
                        }

                        this.addLine(new ItemRegion(checkBox, hint, this.elements.size()));
                        int boxSize = this.font.getHeight() - 2;
                        if(boxSize > this.lineWidth - this.cursorX) {
                           this.newLine(boxSize + 2);
                        } else {
                           this.ensureLineHeight(boxSize + 2);
                        }

                        this.elements.addElement(new TextFieldItem(checkBox, this.cursorX, this.computeY(boxSize), boxSize, boxSize, 0, null));
                        this.cursorX += boxSize + 1;
                        break;
                     }

                     // Type 3 is a radio button tied to its form, drawn as a square the size of
                     // the font height.
                     if(inputType == 3) {
                        if(value == null) {
                           value = "on";
                        }

                        RadioItem radio = new RadioItem(form, name, value, flags[0]);
                        if(form != null) {
                           form.addRadio(radio);
                        }

                        this.addLine(new ItemRegion(radio, hint, this.elements.size()));
                        int radioSize = this.font.getHeight();
                        if(radioSize > this.lineWidth - this.cursorX) {
                           this.newLine(radioSize + 2);
                        } else {
                           this.ensureLineHeight(radioSize + 2);
                        }

                        this.elements.addElement(new TextFieldItem(radio, this.cursorX, this.computeY(radioSize), radioSize, radioSize, 0, null));
                        this.cursorX += radioSize + 1;
                        break;
                     }

                     if(inputType != 4 && inputType != 5 && inputType != 9) {
                        // Type 7 adds a value to the form without drawing anything, and only when
                        // both a form and a name exist.
                        if(inputType == 7) {
                           if(form != null && name != null) {
                              if(value == null) {
                                 value = "";
                              }

                              form.addField(new FormField(name, value, true));
                           }
                        } else if(inputType == 8) {
                           if(name == null) {
                              name = "";
                           }

                           if(name.length() > 0) {
                              name = name + '.';
                           }

                           FormField xField = new FormField(name + 'x', null, false);
                           FormField yField = new FormField(name + 'y', null, false);
                           if(form != null) {
                              form.addField(xField);
                              form.addField(yField);
                           }

                           ItemBox imageButton = new ItemBox(form, xField, yField, null);
                           if(this.justify) {
                              this.addImage(strings, numbers, bytes, flags, imageButton);
                           } else {
                              String altText = strings[1];
                              if(altText == null) {
                                 altText = "Принять";
                              }

                              this.cursorX = this.layoutText(altText, imageButton) + 1;
                           }

                           this.addLine(imageButton);
                           // Buttons close any open box, so later text is not attached to it.
                           box = null;
                        }
                        break;
                     }

                     // The remaining types 4, 5 and 9 become text buttons. Types 4 and 5 get
                     // built-in default labels when their value is empty, and only type 4 adds a
                     // field carrying its name and value to the form.
                     FormField submitField = null;
                     if(inputType == 5) {
                        if(value == null || value.length() == 0) {
                           value = "Сброс";
                        }
                     } else if(inputType == 4) {
                        if(value == null || value.length() == 0) {
                           value = "Принять";
                        }

                        submitField = new FormField(name, value, false);
                        if(form != null) {
                           form.addField(submitField);
                        }
                     }

                     // Non-breaking spaces pad the label; layoutText splits only at ' ', so the
                     // label is never split at the padding.
                     String label = "\u00a0" + value + "\u00a0";
                     ItemBox button = new ItemBox(form, submitField, null, hint);
                     // A button that does not fit moves to a new line unless the line is still
                     // empty.
                     if(this.font.stringWidth(label) >= this.lineWidth - this.cursorX && this.cursorX > 0) {
                        this.newLine(this.font.getHeight() + 1);
                     }

                     this.cursorX = this.layoutText(label, button) + 1;
                     this.addLine(button);
                     box = null;
                     break;
                  case 14:
                     if(opening) {
                        // The select stays open while option tags and their text fill it.
                        select = new OptionGroup(strings[0], strings[1], flags[0]);
                     } else {
                        select.options.trimToSize();
                        if(form != null) {
                           form.addField(select);
                        }

                        ChoiceMenu menu = new ChoiceMenu(select, this.elements.size(), this.font);
                        this.addLine(menu);
                        // The box width is the widest option label, capped at lineWidth minus one
                        // font height, plus one font height. With lineWidth 176, a 16-pixel font
                        // and a 200-pixel label, the label width is capped at 160 and the box is
                        // 176 wide. The loop stops at the cap, since no later label can be wider.
                        int maxWidth = 0;
                        Enumeration options = select.options.elements();

                        while(options.hasMoreElements()) {
                           int optionWidth = this.font.stringWidth(((ChoiceItem)options.nextElement()).getLabel());
                           if(optionWidth > maxWidth) {
                              maxWidth = optionWidth;
                              if(maxWidth > this.lineWidth - this.font.getHeight()) {
                                 maxWidth = this.lineWidth - this.font.getHeight();
                                 break;
                              }
                           }
                        }

                        int boxWidth = maxWidth + this.font.getHeight();
                        if(boxWidth > this.lineWidth - this.cursorX) {
                           this.newLine(this.font.getHeight() + 2);
                        } else {
                           this.ensureLineHeight(this.font.getHeight() + 2);
                        }

                        this.elements.addElement(new TextFieldItem(select, this.cursorX, this.computeY(this.font.getHeight()), boxWidth, this.font.getHeight(), 0, null));
                        this.cursorX += boxWidth + 1;
                        select = null;
                     }
                     break;
                  case 16:
                     // Opening remembers the value and selected flag; closing adds the option
                     // using the collected text, empty if none, with the value falling back to
                     // that text.
                     if(opening) {
                        optionValue = strings[0];
                        optionSelected = flags[0];
                     } else {
                        if(select != null) {
                           if(optionText == null) {
                              optionText = "";
                           }

                           select.options.addElement(new ChoiceItem(select, optionText, optionValue != null?optionValue:optionText, optionSelected));
                        }

                        optionValue = null;
                        optionText = null;
                     }
                     break;
                  case 18:
                     if(opening) {
                        // The textarea takes its rows from numbers[0] and columns from numbers[1],
                        // and -1 means no length limit. Text until the closing tag becomes its
                        // value, and a textarea with no text gets "".
                        textArea = this.addInputField(strings[0], null, strings[1], numbers[0], numbers[1], -1, 0, form);
                     } else {
                        if(textArea != null) {
                           if(textArea.getValue() == null) {
                              textArea.setValue("");
                           }

                           textArea = null;
                        }
                     }
                     break;
                  // Tag 20 switches to monospace like tag 15 but leaves whitespace handling
                  // unchanged.
                  case 20:
                     if(opening) {
                        this.pushDefaultFont();
                     } else {
                        this.popFont();
                     }
                     break;
                  case 22:
                     if(!opening) {
                        break;
                     }

                     // Each map area is chained to the first and the previous shape of the current
                     // map and points at the next element. Only areas with an href become regions
                     // in lines.
                     String shapeHref = strings[0];
                     ShapeRegion shape = new ShapeRegion(firstShape, shapeHref, bytes[0], coords);
                     if(firstShape == null) {
                        firstShape = shape;
                     }

                     if(lastShape != null) {
                        lastShape.next = shape;
                     }

                     lastShape = shape;
                     shape.setIndex(this.elements.size());
                     if(shapeHref != null) {
                        this.addLine(shape);
                     }
                     break;
                  case 24:
                     // The shape chain resets at the end of a map only when justify is set.
                     if(!opening && this.justify) {
                        firstShape = null;
                        lastShape = null;
                     }
                     break;
                  case 26:
                     // Closing tag 26 ends the page: final progress is reported and both vectors
                     // are trimmed to their size.
                     if(!opening) {
                        this.reportStatus(16, 100, null);
                        this.lines.trimToSize();
                        this.elements.trimToSize();
                        return;
                     }
                     break;
                  case 28:
                     if(opening) {
                        // A box of type 0 carries a field whose name and value come from strings 0
                        // and 1; strings[2] is the hint. Text and images until the closing tag
                        // attach to the box.
                        byte boxType = bytes[0];
                        FormField boxField = null;
                        if(boxType == 0) {
                           String boxValue = strings[1];
                           if(boxValue == null) {
                              boxValue = "";
                           }

                           boxField = new FormField(strings[0], boxValue, false);
                           if(form != null) {
                              form.addField(boxField);
                           }
                        }

                        box = new ItemBox(form, boxField, null, strings[2]);
                        if(this.cursorX > 0) {
                           this.newLine(this.font.getHeight() + 1);
                        }
                     } else {
                        if(box == null) {
                           break;
                        }

                        // An empty box adds no region; the line is ended either way.
                        if(box.getCount() > 0) {
                           this.addLine(box);
                        }

                        box = null;
                        if(this.cursorX > 0) {
                           this.newLine(this.font.getHeight());
                        }
                     }
                     break;
                  case 30:
                     if(opening) {
                        // Bit 2 marks this element, and bit 4 is added when it opens inside a
                        // link. Closing clears both: -3 and -5 are the complements of 2 and 4.
                        styleFlags |= 2;
                        if((styleFlags & 1) != 0) {
                           styleFlags |= 4;
                        }
                     } else {
                        styleFlags &= -3;
                        styleFlags &= -5;
                     }
                     break;
                  case 34:
                     if(!opening) {
                        break;
                     }

                     // Tag 34 records a named position at the current line.
                     String anchor = strings[0];
                     if(anchor != null) {
                        this.storeAnchor(anchor);
                     }
                     break;
                  default:
                     break;
               }
            }
         }
      }

   }

   /**
    * Stores the top of the current line under the name, so a repeated name keeps its later
    * position. When the name matches the decoded pendingAnchor, the canvas scrolls there and the
    * pending anchor is cleared.
    */
   public void storeAnchor(String name) {
      if(this.anchors != null) {
         this.anchors.put(name, new Integer(this.cursorY));
         if(this.pendingAnchor != null && urlDecode(this.pendingAnchor).equals(name)) {
            this.screen.scrollToAnchor(name);
            this.pendingAnchor = null;
         }
      }

   }

   /**
    * Pushes the current font and switches to monospace with the same style and size.
    */
   public void pushDefaultFont() {
      this.fontStack.push(this.font);
      this.font = Font.getFont(Font.FACE_MONOSPACE, this.font.getStyle(), this.font.getSize());
      // on this device type, draw once off-screen so the font reports real widths
      if(this.screen.deviceType == 1 && this.font.stringWidth("sex") <= 3) {
         // A 1x1 off-screen image is enough to hold the drawing, which is thrown away.
         Graphics graphics = Image.createImage(1, 1).getGraphics();
         graphics.setFont(this.font);
         graphics.drawString("sex", 0, 0, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Pushes the current font and adds italic to the current style.
    */
   public void pushItalicFont() {
      this.fontStack.push(this.font);
      this.font = Font.getFont(this.font.getFace(), this.font.getStyle() | Font.STYLE_ITALIC, this.font.getSize());
   }

   /**
    * Adds the link region only if it received items, clears the link bit, and pops the underlined
    * font pushed when the link opened.
    */
   public void endLink(ProgressItem link) {
      if(link.getCount() > 0) {
         this.addLine(link);
      }

      styleFlags &= -2;
      this.popFont();
   }

   /**
    * Nothing is added without a source or with a zero dimension. The cache key "src#w,h" uses the
    * declared size, and the key of an image chunk must match it. An image wider than the line is
    * scaled to fit: with lineWidth 176, a 352x100 image becomes 176x50 at scale 50, and a height
    * that rounds to 0 becomes 1.
    */
   public void addImage(String[] strings, int[] numbers, byte[] bytes, boolean[] flags, Region region) throws IOException {
      String src = strings[0];
      int width = numbers[0];
      int height = numbers[1];
      if(src != null && width > 0 && height > 0) {
         String key = src + '#' + width + ',' + height;
         int scale = 100;
         if(width > this.lineWidth) {
            scale = 100 * this.lineWidth / width;
            height = this.lineWidth * height / width;
            width = this.lineWidth;
            if(height == 0) {
               height = 1;
            }
         }

         // An image that does not fit on the line starts a new line; otherwise the line grows to
         // hold the image plus two pixels.
         if(width > this.lineWidth - this.cursorX) {
            this.newLine(height + 2);
         } else {
            this.ensureLineHeight(height + 2);
         }

         // Alignment is set before computeY, and a change also moves the items already on this
         // line.
         this.setAlign(bytes[0]);

         if(region != null) {
            if(flags[1] && region instanceof ProgressItem) {
               ((ProgressItem)region).isMap = true;
            }

            region.setScale(scale);
            // The region's index is the position the image is about to take in elements.
            region.setIndex(this.elements.size());
         }

         this.elements.addElement(new ImageItem(this.screen.imageCache, key, this.cursorX, this.computeY(height), width, height, false));
         this.cursorX += width + 2;
      }

   }

   /**
    * A width of 0, or one wider than the line, becomes the full line width, and a height of 0
    * becomes 1. The item is centred horizontally: a 100-pixel width on a 176-pixel line sits at x
    * 38.
    */
   public void addEmptyImage(String[] strings, int[] numbers, byte[] bytes, boolean[] flags) throws IOException {
      int width = numbers[0];
      int height = numbers[1];
      if(width == 0 || width > this.lineWidth) {
         width = this.lineWidth;
      }

      if(height == 0) {
         height = 1;
      }

      this.newLine(this.font.getHeight());
      int x = (this.lineWidth - width) / 2;
      int y = this.cursorY - (this.font.getHeight() - height) / 2;
      this.elements.addElement(new ImageItem(null, null, x, y, width, height, true));
   }

   /**
    * Defaults are 3 rows and 20 columns, and a maximum length of 0 becomes -1. The field starts on
    * a new line unless the line is empty, in which case the line grows to rows times the font
    * height plus 2. The width is the column count times the width of a space, capped at the line:
    * 20 columns of 4-pixel spaces give 80.
    */
   public FormField addInputField(String name, String value, String hint, int rows, int columns, int maxLength, int constraints, Form2 form) {
      if(rows <= 0) {
         rows = 3;
      }

      if(columns <= 0) {
         columns = 20;
      }

      if(maxLength == 0) {
         maxLength = -1;
      }

      if(this.cursorX > 0) {
         this.newLine(rows * this.font.getHeight() + 2);
      } else {
         this.ensureLineHeight(rows * this.font.getHeight() + 2);
      }

      int width = columns * this.font.charWidth(' ');
      if(width >= this.lineWidth) {
         width = this.lineWidth;
      }

      FormField field = new FormField(name, value, true);
      // The region's index is the item added next, which sits one pixel below the line top.
      this.addLine(new TextBoxItem(field, hint, this.elements.size(), maxLength, constraints));
      this.elements.addElement(new TextFieldItem(field, this.cursorX, this.cursorY + 1, width, rows * this.font.getHeight(), constraints, this.font));
      if(form != null) {
         form.addField(field);
      }

      this.cursorX += width + 1;
      if(this.screen.visible) {
         this.screen.repaint(0, 0, this.lineWidth, this.viewHeight);
      }

      return field;
   }

   /**
    * Word-wraps text at ' ' from the current cursor and collects the words on each line into one
    * TextItem. Words that fit only advance cursorX. The segment is emitted when the next word does
    * not fit, or at the last word, and then a wrap re-measures that word on the new line. With
    * lineWidth 100, 40-pixel words and a 5-pixel space, "aaa bbb" from x 0 becomes one item at 0,
    * the cursor ends at 85, and 85 is returned. maxX records the right edge reached when segments
    * are emitted; button callers use it as the next cursor position.
    */
   public int layoutText(String text, Region region) {
      int length = text.length();
      int maxX = 0;
      int pos = 0;
      int segmentStart = 0;
      int lineStartX = this.cursorX;

      while(pos < length) {
         int spaceIndex = text.indexOf(' ', pos);
         if(spaceIndex < 0) {
            spaceIndex = length;
         }

         // A space at index 0 measures no word; only the space width is added below.
         if(spaceIndex > 0) {
            int width = this.font.substringWidth(text, pos, spaceIndex - pos);
            if(width >= this.lineWidth - this.cursorX) {
               // By default the segment ends just before the space that precedes the word that
               // does not fit.
               int breakAt = pos - 1;
               if(segmentStart == pos && this.cursorX == 0) {
                  // the word alone is wider than the line: cut it where it fits
                  int trim = 1;
                  while(true) {
                     Thread.yield();
                     if(this.cancelled) {
                        return maxX;
                     }

                     width = this.font.substringWidth(text, pos, spaceIndex - pos - trim);
                     if(width <= this.lineWidth - this.cursorX) {
                        breakAt = spaceIndex - trim;
                        pos = breakAt;
                        break;
                     }

                     ++trim;
                  }
               }

               if(breakAt > segmentStart) {
                  if(region != null) {
                     // The region points at the item about to be added for this line's segment.
                     region.setIndex(this.elements.size());
                  }

                  this.ensureLineHeight(this.font.getHeight());
                  this.elements.addElement(new TextItem(text.substring(segmentStart, breakAt), lineStartX, this.alignedY(this.font.getHeight(), true), this.font, styleFlags));
                  if(this.cursorX + width > maxX) {
                     maxX = this.cursorX + width;
                  }
               }

               // The next line starts at x 0 with the word that did not fit, which is measured
               // again by continuing without advancing pos.
               this.newLine(this.font.getHeight());
               lineStartX = 0;
               segmentStart = pos;
               continue;
            } else if(spaceIndex + 1 >= length) {
               if(region != null) {
                  region.setIndex(this.elements.size());
               }

               this.ensureLineHeight(this.font.getHeight());
               this.elements.addElement(new TextItem(text.substring(segmentStart, spaceIndex), lineStartX, this.alignedY(this.font.getHeight(), true), this.font, styleFlags));
               this.cursorX += width;
               if(this.cursorX > maxX) {
                  maxX = this.cursorX;
               }
            } else {
               this.cursorX += width;
            }
         }

         if(spaceIndex < length) {
            this.cursorX += this.font.charWidth(' ');
         }

         pos = spaceIndex + 1;
      }

      if(this.screen.visible) {
         this.screen.repaint(0, 0, this.lineWidth, this.viewHeight);
      }

      return maxX;
   }

   /**
    * The chunk is read without progress reports and decoded as an image under its key, which
    * matches the keys addImage stores. A decoding failure throws to run's catch block, and the
    * remaining chunks are not read.
    */
   public void onBinaryChunk(InputStream input, String type, int length, boolean last) throws IOException {
      byte[] data = this.readWithProgress(input, length, -1);
      if(!this.cancelled) {
         this.screen.imageCache.put(type, Image.createImage(data, 0, data.length));
         if(last) {
            this.screen.repaint();
         }
      }

   }

   /**
    * An empty stack is ignored, so an unmatched closing tag keeps the current font.
    */
   public void popFont() {
      try {
         this.font = (Font)this.fontStack.pop();
      } catch (EmptyStackException e) {
         ;
      }

   }

   /**
    * Moves down by the finished line's height and starts a line of the given height with bottom
    * alignment. From cursorY 100 with lineHeight 15, newLine(20) gives cursorY 115 and a page
    * height of 135.
    */
   public void newLine(int height) {
      this.cursorX = 0;
      this.cursorY += this.lineHeight;
      this.lineHeight = height;
      this.align = 0;
      this.screen.pageHeight = this.cursorY + this.lineHeight;
   }

   /**
    * Y position for non-text items, which sit one pixel in from the line edge.
    */
   public int computeY(int height) {
      return this.alignedY(height, false);
   }

   /**
    * With cursorY 100, lineHeight 20 and an item height of 12: bottom alignment gives 108 for text
    * and 107 otherwise, top gives 100 or 101, and middle gives 104.
    */
   public int alignedY(int height, boolean isText) {
      switch(this.align){
         case 0:
         default:
            return this.cursorY + this.lineHeight - height - (isText?0:1);
         case 1:
            return this.cursorY + (isText?0:1);
         case 2:
            return this.cursorY + this.lineHeight / 2 - height / 2;
      }
   }

   /**
    * Only grows the line. When items are already on it, they are moved so their alignment holds
    * for the new height.
    */
   public void ensureLineHeight(int height) {
      if(height > this.lineHeight) {
         this.lineHeight = height;
         this.screen.pageHeight = this.cursorY + this.lineHeight;
         if(this.cursorX > 0) {
            this.realignLines();
         }
      }

   }

   public void setAlign(byte newAlign) {
      if(this.align != newAlign) {
         this.align = newAlign;
         this.realignLines();
      }

   }

   /**
    * Walks backward from the newest item and stops at the first one above the current line top, so
    * only items on this line move; this relies on elements being in layout order.
    */
   public void realignLines() {
      for(int i = this.elements.size() - 1; i >= 0; --i) {
         Bounds item = (Bounds)this.elements.elementAt(i);
         if(item.y < this.cursorY) {
            break;
         }

         item.y = this.alignedY(item.getHeight(), item instanceof TextItem);
      }

   }

   /**
    * With asShort, only the two low bytes pass through the cipher, high byte first, and writeShort
    * sends the low 16 bits. So 70000 goes out as 4464 and the cipher advances two positions.
    * Otherwise all four bytes are encoded from high to low, the same order writeInt writes them,
    * which the chained state requires.
    */
   public void writeCompactInt(DataOutputStream output, int value, boolean asShort) throws IOException {
      byte byte0 = (byte)value;
      byte byte1 = (byte)(value >> 8);
      byte byte2 = (byte)(value >> 16);
      byte byte3 = (byte)(value >> 24);
      if(!asShort) {
         byte3 = (byte)this.xorByte(byte3);
         byte2 = (byte)this.xorByte(byte2);
      }

      int encoded = (byte3 & 255) << 24 | (byte2 & 255) << 16 | (this.xorByte(byte1) & 255) << 8 | this.xorByte(byte0) & 255;
      if(asShort) {
         output.writeShort(encoded);
      } else {
         output.writeInt(encoded);
      }

   }

   /**
    * Builds the writeUTF form of the text (a two-byte length and modified UTF-8), then sends its
    * total size as an encoded short followed by each byte encoded. "ab" becomes 4 bytes, so the
    * size 4 comes first. Null is sent as an empty string. Capping at 16384 characters keeps the
    * UTF form, at most 3 bytes per character, within writeUTF's limit.
    */
   public void writeString(DataOutputStream output, String text) throws IOException {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(bytesOut);
      if(text == null) {
         text = "";
      }

      if(text.length() > 16384) {
         text = text.substring(0, 16384);
      }

      dataOut.writeUTF(text);
      byte[] encoded = bytesOut.toByteArray();
      this.writeCompactInt(output, encoded.length, true);

      for(int i = 0; i < encoded.length; ++i) {
         this.writeEncodedByte(output, encoded[i]);
      }

   }

   public void writeEncodedByte(DataOutputStream output, byte value) throws IOException {
      output.writeByte(this.xorByte(value));
   }

   /**
    * Each output byte is the input XORed with the previous output and the next key byte, and the
    * key index wraps to 0 at the end of xorKey. Because the output becomes the new state, every
    * byte depends on all bytes encoded before it.
    */
   public byte xorByte(byte value) {
      if(this.keyIndex >= this.xorKey.length) {
         this.keyIndex = 0;
      }

      byte result = (byte)(value ^ this.cipherState);
      result ^= this.xorKey[this.keyIndex];
      ++this.keyIndex;
      this.cipherState = result;
      return result;
   }

   /**
    * Stores the server's state byte on the canvas. State 5 decrements the host counter and saves
    * it as record 2; a failure to store is ignored. The view repaints either way.
    */
   public void setAppState(byte state) {
      this.screen.arrowStyle = state;
      if(state == 5) {
         --this.screen.host.counter;
         byte[] record = new byte[]{this.screen.host.counter};

         try {
            this.screen.host.store.setRecord(2, record, 0, record.length);
         } catch (Exception e) {
            ;
         }
      }

      this.screen.repaint(0, 0, this.lineWidth, this.viewHeight);
   }
}
