/*
 * Cuts card faces, two jokers and six back images out of one sprite sheet, building the first pack
 * in the constructor. setBacks then creates any further packs, sharing the first pack's front
 * images, and gives every pack its back. shuffle reorders only deck, while packOrder keeps the
 * built pack-by-pack order that setBacks walks. The first card built makes a blurred shadow that
 * every other image reuses.
 */
package se.welnera.sprawl;

import java.util.Random;

public class SprawlDeck
{
	Random 			rnd = new Random(System.currentTimeMillis());

		// The definition of the suits
		public static int	SPADES = 1;
		public static int	HEARTS = 2;
		public static int	DIAMONDS = 3;
		public static int	CLUBS = 4;
		public static int	JOKERS = 0;

		// The definition of card back versions
		public static int	BACKS1 = 1;
		public static int	BACKS2 = 2;
		public static int	BACKS3 = 3;

		public static int	FIRST = 13;
		public static int	SECOND = 14;

		// The definition of the ranks
		public static int	ACE = 1;
		public static int	TWO = 2;
		public static int	THREE = 3;
		public static int	FOUR = 4;
		public static int	FIVE = 5;
		public static int	SIX = 6;
		public static int	SEVEN = 7;
		public static int	EIGHT = 8;
		public static int	NINE = 9;
		public static int	TEN = 10;
		public static int	JACK = 11;
		public static int	QUEEN = 12;
		public static int	KING = 13;
	
	SprawlCard[] deck;
	SprawlCard[] packOrder;	// the same cards pack by pack, as they were made: shuffle leaves it
	SprawlImage[] backs;
	boolean jokers;
	int packs;
	int nCards;
	int suits;
	int excludeLowRank;
	int excludeHighRank;
	int cardsPerSuit;

	int backVersion;
	int backVariant;
	boolean sameBacks;
	int pCards;	// total cards - including jokers, minus excluded ranks in each suit - in a single pack

	/** The constructor for the SprawlDeck class 
	 * @param packs the number of packs of cards to use
	 */
	public SprawlDeck (int packs, boolean jokers, int lowRank, int highRank, int backVersion, int backVariant, boolean sameBacks, int width, int height, float scale, String deckname, boolean acesHigh, int suits)
	{
		if (deckname.equals("DEFAULT"))
			deckname = "SprawlCards.png";
		this.packs = packs;
		this.suits = suits;
		this.jokers = jokers;
		// Bounds arrive 1-based and become 0-based. With the default 0,0 both are -1, and every
		// rank is kept. With 2 and 6, ranks 1 to 5 are dropped and cardsPerSuit is 13-5=8.
		excludeLowRank = lowRank-1;
		excludeHighRank = highRank-1;
		this.backVersion = backVersion;
		this.backVariant = backVariant;
		this.sameBacks = sameBacks;
		cardsPerSuit = 13;
		if (excludeHighRank >= excludeLowRank && excludeHighRank>=0)
			cardsPerSuit = 13-(excludeHighRank-excludeLowRank+1);
		
		pCards = (cardsPerSuit)*suits;	// total cards - including jokers, minus excluded ranks in each suit - in a single pack
		if (jokers)
			pCards += 2;
		nCards = pCards*packs;
		
		deck = new SprawlCard[nCards];
		backs = new SprawlImage[6];
		SprawlImage cardGraphics = new SprawlImage (deckname);
		int cardCornerX = 0;
		int cardCornerY = 0;
		boolean firstCard = true;
		
		for (int suit=0;suit<suits;suit++)
		{
			for (int rank=0;rank<13;rank++)
			{
				if (rank <excludeLowRank||rank>excludeHighRank)
				{
					// Each suit takes three rows of five cards on the sheet. Suit index 1, rank
					// index 7 gives Y=3h+1h=4h and X=2w.
					cardCornerY = (suit*height*3) + ((rank/5)*height);
					cardCornerX = ((rank%5)*width);
					SprawlImage ni = new SprawlImage (cardGraphics,cardCornerX,cardCornerY,width,height);
					if (scale!=1.0f)
						ni.scaleToSize((int)(scale*width),(int)(scale*height));
					int cardNumber = (suit*cardsPerSuit)+rank;
					// Ranks above the gap move down by the number dropped. With 1 to 5 dropped,
					// rank 6 lands at suit*8+6-5=suit*8+1.
					if (rank>excludeHighRank)
						cardNumber = (suit*cardsPerSuit)+rank-(13-cardsPerSuit);
					if (acesHigh && rank==0)
						deck[cardNumber] = new SprawlCard (suit+1,14,ni);
					else
						deck[cardNumber] = new SprawlCard (suit+1,rank+1,ni);
					if (firstCard)
					{
						firstCard = false;
						// Only the first card built makes the shadow; every later image reuses
						// deck[0]'s.
						deck[0].getFront().createBlurredShadow();
					}
					else
						deck[cardNumber].getFront().useShadow(deck[0].getFront());
				}
			}
		}
		
		if (jokers)
		{
			for (int i=0;i<2;i++)
			{
				cardCornerY = height*2;
				cardCornerX = width*3+width*i;
				SprawlImage ni = new SprawlImage (cardGraphics,cardCornerX,cardCornerY,width,height);
				if (scale!=1.0f)
					ni.scaleToSize((int)(scale*width),(int)(scale*height));
				// The jokers fill the last two slots of the first pack, with suit JOKERS and ranks
				// 0 and 1.
				deck[pCards-2+i] = new SprawlCard (JOKERS,i,ni);
				deck[pCards-2+i].getFront().useShadow(deck[0].getFront());
			}
		}
		
		for (int version=0;version<3;version++)
		{
			for (int variant=0;variant<2;variant++)
			{
				// Back images sit in columns 3 and 4 of the third row of the sheet block after
				// each suit block, at index version*2+variant.
				cardCornerY = ((version+1)*height*3)+(height+height);
				cardCornerX = width*3+width*variant;
				SprawlImage ni = new SprawlImage (cardGraphics,cardCornerX,cardCornerY,width,height);
				if (scale!=1.0f)
					ni.scaleToSize((int)(scale*width),(int)(scale*height));
				backs[(version*2)+variant] = ni;
				backs[(version*2)+variant].useShadow(deck[0].getFront());
			}
		}
		
		cardGraphics.dispose();
		cardGraphics = null;
		// Slots for packs after the first are still null here and are filled by the setBacks call
		// that follows.
		packOrder = deck.clone();
		setBacks(backVersion, backVariant);	// Setup cards backs here, since it is only done once, when the deck is created
	}
	
	public SprawlDeck ()
	{
		this (1,false,0,0,SprawlDeck.BACKS1,1,false,180,240,1.0f,"DEFAULT",true,4);
	}
	
	public synchronized void setBacks (int version, int variant)
	{
		if (version<SprawlDeck.BACKS1||version>SprawlDeck.BACKS3)
			System.out.println("ERROR: SprawlDeck setBacks() - version must be between 1 and 3!");
		else if (variant<1||variant>2)
			System.out.println("ERROR: SprawlDeck setBacks() - variant must be between 1 and 2!");
		else
		{
			// With version 2 and variant 1, the index is 2.
			int backIndex = ((version-1)*2)+(variant-1);
			// Walking packOrder rather than deck means a later call after a shuffle still reaches
			// the first pack's cards.
			for (int i=0;i<pCards;i++)
				packOrder[i].setBack(backIndex,backs[backIndex]);
			if (packs>1)
			{
				// The second pack gets the other variant, and later packs keep alternating unless
				// sameBacks is set. Starting from variant 1 with three packs, the packs get 1, 2,
				// 1.
				int tBack = variant;
				for (int p=1;p<packs;p++)
				{
					// alternate the back variant between packs unless all packs share the same backs
					if (!sameBacks)
					{
						if (tBack==1)
							tBack = 2;
						else
							tBack = 1;
					}
					backIndex = ((version-1)*2)+(tBack-1);
					for (int c=0;c<pCards;c++)
					{
						// New cards go into both arrays at the same slot, which match only before
						// any shuffle.
						if (packOrder[(p*pCards)+c] == null)	// the later packs are made once, when the deck is created
							deck[(p*pCards)+c] = packOrder[(p*pCards)+c] = new SprawlCard (packOrder[c].getSuit(),packOrder[c].getRank(),packOrder[c].getFront());
						packOrder[(p*pCards)+c].setBack(backIndex,backs[backIndex]);
					}
				}
			}
		}
	}
	
	public synchronized SprawlImage getBackImage (int version, int variant)
	{
		// The arguments are 1-based and are not range-checked, unlike in setBacks.
		return backs[((version-1)*2)+(variant-1)];	//  Used for deck backs
	}
	
	public synchronized int getSize ()
	{
		return nCards;
	}
	
	public synchronized boolean hasJokers ()
	{
		return jokers;
	}
	
	public synchronized void shuffle ()
	{
		// Makes 2000 swaps of two positions picked at random from the whole deck; a pick may swap
		// a card with itself.
		for (int i=0;i<2000;i++)
		{
			int switch1 = rnd.nextInt(getSize());
			int switch2 = rnd.nextInt(getSize());
			SprawlCard t = deck[switch2];
			deck[switch2] = deck[switch1];
			deck[switch1] = t;
		}
	}
	
	public synchronized SprawlCard getCard (int c)
	{
		return deck[c];
	}
	
	public synchronized void dispose ()
	{
		// Every card and back image is released and its slot nulled, so the deck cannot be used
		// afterwards.
		for (int i=0;i<nCards;i++)
		{
			deck[i].dispose();
			deck[i] = null;
		}
		for (int i=0;i<6;i++)
		{
			backs[i].dispose();
			backs[i] = null;
		}
	}

}
