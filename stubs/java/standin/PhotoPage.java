package standin;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the photo site's registration page that PlaneInfoFragment and PhotoGridFragment
 * read at pref_photos_address + registration. page(url, credit, ...) writes a made-up page with
 * one photo card a photo, in the form their patterns scrape: the thumbnail's img tag and the
 * photographer's credit. A FeedServer serves it:
 * server.handle("/photos/reg/" + registration, "text/html", () -> PhotoPage.page(...)).
 */
public final class PhotoPage {
	private PhotoPage() {
	}

	public static byte[] page(String... urlsAndCredits) {
		StringBuilder html = new StringBuilder("<html>\n<body>\n");
		for (int i = 0; i + 1 < urlsAndCredits.length; i += 2) {
			html.append("  <div class=\"photo_card\">\n")
					.append("    <img src=\"").append(urlsAndCredits[i]).append("\" alt=\"\">\n")
					.append("    <span class=\"photo_card__data_photographer\">\n")
					.append("      \u00A9 ").append(urlsAndCredits[i + 1]).append("\n")
					.append("    </span>\n")
					.append("  </div>\n");
		}
		return html.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}
}
