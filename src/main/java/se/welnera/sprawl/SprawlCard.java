/*
 * Holds a card's suit and rank with its front image and a back image that the deck assigns later,
 * plus a sprite that starts out showing the front at position 0,0. Which side is up is read from
 * the sprite by comparing its current image, or the image it is flipping to, against the front and
 * back by reference.
 */
package se.welnera.sprawl;

public class SprawlCard
{
	SprawlSprite	sprite;
	SprawlImage	front;
	SprawlImage	back;
	int suit;
	int rank;
	int backIndex = 0;
	
	public SprawlCard (int suit, int rank, SprawlImage frontImage)
	{
		this.suit = suit;
		this.rank = rank;
		front = frontImage;
		sprite = new SprawlSprite (front,0,0);
	}
	
	/**
	 * Called by the deck, which also passes the back's index so toString can report which back the
	 * card has.
	 */
	synchronized void setBack (int ix, SprawlImage img)
	{
		back = img;
		backIndex = ix;
	}
	
	public SprawlImage getFront ()
	{
		return front;
	}
	
	public SprawlImage getBack ()
	{
		return back;
	}
	
	public int getBackIndex ()
	{
		return backIndex;
	}
	
	public int getSuit ()
	{
		return suit;
	}
	
	public int getRank ()
	{
		return rank;
	}
	
	public SprawlSprite getSprite ()
	{
		return sprite;
	}
	
	public boolean isBacksideUp ()
	{
		// While a flip is under way, the target image counts, so a card turning toward its back
		// already reports backside up.
		if (sprite.currentImage == back||(sprite.isFlipping()&&sprite.flipToImage==back))
			return true;
		else
			return false;
	}
	
	public boolean isFaceUp ()
	{
		if (sprite.currentImage == front||(sprite.isFlipping()&&sprite.flipToImage==front))
			return true;
		else
			return false;
	}
	
	public void dispose ()
	{
		sprite.dispose();
		// Once disposed, the sprite is null, so getSprite returns null and the face checks can no
		// longer be used.
		sprite = null;
	}
	
	@Override
	public String toString ()
	{
		String s = "SprawlCard = ";
		// Rank 14 is how the deck stores an ace when aces are high, so it prints as an ace too;
		// ranks and suits outside the listed cases add no words.
		switch (getRank())
		{
			case 1:	s += "Ace "; break;
			case 2:	s += "Two "; break;
			case 3: s += "Three "; break;
			case 4: s += "Four "; break;
			case 5: s += "Five "; break;
			case 6: s += "Six "; break;
			case 7: s += "Seven "; break;
			case 8: s += "Eight "; break;
			case 9: s += "Nine "; break;
			case 10: s += "Ten "; break;
			case 11: s += "Jack "; break;
			case 12: s += "Queen "; break;
			case 13: s += "King "; break;
			case 14: s += "Ace "; break;
			default: break;
		}
		s += "of ";
		switch (getSuit())
		{
			case 1: s += "Spades"; break;
			case 2: s += "Hearts"; break;
			case 3: s += "Diamonds"; break;
			case 4: s += "Clubs"; break;
			default: break;
		}
		s += ", back index "+getBackIndex();
		return s;
	}
}
